// Stands in for the data virtualization server: creates the procedure, hands it an input cursor
// and prints what it gives back, as the server does with a procedure loaded from a jar.
import com.compositesw.extension.CustomCursor;
import com.compositesw.extension.CustomProcedure;
import com.compositesw.extension.ExecutionEnvironment;
import com.compositesw.extension.ParameterInfo;

import java.sql.Types;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

public class ProcedureHost {

	/** Usage: ProcedureHost [key=value ...], each pair one row of the input cursor. */
	public static void main(String[] args) throws Exception {
		CustomProcedure procedure = new GetRequestPivot();
		System.out.println(procedure.getName() + ": " + procedure.getDescription());
		for (ParameterInfo parameter : procedure.getParameterInfo()) {
			StringBuilder names = new StringBuilder();
			for (ParameterInfo column : parameter.getColumns()) {
				names.append(names.length() == 0 ? "" : ", ").append(column.getName());
			}
			System.out.println(parameter.getName() + " (direction " + parameter.getDirection() + "): " + names);
		}

		procedure.initialize(new ExecutionEnvironment() {});
		procedure.invoke(new Object[] {keyValueCursor(args)});
		CustomCursor output = (CustomCursor) procedure.getOutputValues()[0];
		ParameterInfo[] columns = output.getColumnInfo();
		for (Object[] row = output.next(); row != null; row = output.next()) {
			for (int i = 0; i < columns.length; i++) {
				System.out.println(columns[i].getName() + " = " + row[i]);
			}
		}
		if (procedure.canCommit()) {
			procedure.commit();
		}
		procedure.close();
	}

	/** A cursor of VARCHAR columns key and value, one row for each "key=value" pair, in order. */
	static CachedRowSet keyValueCursor(String... pairs) throws Exception {
		RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
		metaData.setColumnCount(2);
		metaData.setColumnName(1, "key");
		metaData.setColumnType(1, Types.VARCHAR);
		metaData.setColumnName(2, "value");
		metaData.setColumnType(2, Types.VARCHAR);
		CachedRowSet cursor = RowSetProvider.newFactory().createCachedRowSet();
		cursor.setMetaData(metaData);
		for (String pair : pairs) {
			String[] keyValue = pair.split("=", 2);
			cursor.afterLast(); // inserted at the cursor's row, so this keeps the pairs' order
			cursor.moveToInsertRow();
			cursor.updateString(1, keyValue[0]);
			cursor.updateString(2, keyValue[1]);
			cursor.insertRow();
			cursor.moveToCurrentRow();
		}
		cursor.beforeFirst();
		return cursor;
	}
}
