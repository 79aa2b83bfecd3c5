// Stand-in for the data virtualization server's extension API, so the procedure builds and runs
// here; the server that loads the jar supplies the real type.
package com.compositesw.extension;

import java.sql.SQLException;

/** A procedure the server creates, describes by its parameters, invokes and then closes. */
public interface CustomProcedure {

	void initialize(ExecutionEnvironment qenv) throws SQLException;

	ParameterInfo[] getParameterInfo();

	void invoke(Object[] inputValues) throws CustomProcedureException, SQLException;

	int getNumAffectedRows();

	/** One value per output parameter, in the order of getParameterInfo; a cursor is a CustomCursor. */
	Object[] getOutputValues();

	void close() throws CustomProcedureException, SQLException;

	String getName();

	String getDescription();

	boolean canCommit();

	void commit() throws SQLException;

	void rollback() throws SQLException;

	boolean canCompensate();

	void compensate(ExecutionEnvironment qenv) throws SQLException;
}
