// Stand-in for the data virtualization server's extension API, so the procedure builds and runs
// here; the server that loads the jar supplies the real type.
package com.compositesw.extension;

import java.sql.SQLException;

/** Rows a procedure hands back to the server. */
public interface CustomCursor {

	ParameterInfo[] getColumnInfo();

	/** The next row, one value per column of getColumnInfo, or null when there are no more. */
	Object[] next() throws CustomProcedureException, SQLException;

	void close() throws CustomProcedureException, SQLException;
}
