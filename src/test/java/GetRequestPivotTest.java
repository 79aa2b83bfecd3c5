/*
 * Tests a pivot procedure through the server's extension interfaces. Each test builds an input
 * cursor of key/value rows with ProcedureHost, invokes the procedure and reads back its single
 * output cursor. The tests check that the parameter metadata matches the cursor's columns and that
 * values fill one 28-wide row by position. They also check that read failures reach the caller and
 * that compensate logs whether invoke ran, even after serialization.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.compositesw.extension.CustomCursor;
import com.compositesw.extension.CustomProcedure;
import com.compositesw.extension.ParameterInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class GetRequestPivotTest {

	private final CustomProcedure procedure = new GetRequestPivot();

	/**
	 * Calls initialize before every invoke. Index 0 of the output values is the cursor, because
	 * output is the procedure's only output parameter.
	 */
	private CustomCursor invoke(Object input) throws Exception {
		procedure.initialize(null);
		procedure.invoke(new Object[] {input});
		return (CustomCursor) procedure.getOutputValues()[0];
	}

	private static String[] names(ParameterInfo[] parameters) {
		return Arrays.stream(parameters).map(ParameterInfo::getName).toArray(String[]::new);
	}

	/**
	 * Swaps System.out so the line compensate prints can be captured. The finally block restores
	 * the console even when compensate throws, so later tests still print normally.
	 */
	private static String compensateLog(CustomProcedure procedure) throws SQLException {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			procedure.compensate(null);
		} finally {
			System.setOut(out);
		}
		return log.toString().trim();
	}

	@Test
	void describesInputAndOutputCursorsWithTheColumnsTheRowIsFilledBy() throws Exception {
		assertEquals("GetRequestPivot", procedure.getName());
		ParameterInfo[] parameters = procedure.getParameterInfo();
		assertArrayEquals(new String[] {"input", "output"}, names(parameters));
		assertEquals(1, parameters[0].getDirection());
		assertArrayEquals(new String[] {"key", "value"}, names(parameters[0].getColumns()));
		assertEquals(4, parameters[1].getDirection());
		String[] outputColumns = names(parameters[1].getColumns());
		assertEquals(28, outputColumns.length);
		// The input cursor is empty here, yet invoking still yields a cursor whose columns must
		// match the declared output columns.
		assertArrayEquals(outputColumns, names(invoke(ProcedureHost.keyValueCursor()).getColumnInfo()));
	}

	@Test
	void pivotsValuesByPositionIntoOneRowPaddedWithNulls() throws Exception {
		CustomCursor cursor = invoke(ProcedureHost.keyValueCursor("workorderid=101", "subject=Printer jammed"));
		Object[] expected = new Object[28];
		expected[0] = "101";
		expected[1] = "Printer jammed";
		// Values map by row order, not by key: the first row fills column 0 and the second fills
		// column 1. The other 26 slots of the new Object[28] stay null.
		assertArrayEquals(expected, cursor.next());
		assertNull(cursor.next());
		assertEquals(0, procedure.getNumAffectedRows());
	}

	@Test
	void keepsTheFirst28Rows() throws Exception {
		String[] pairs = new String[30];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = "k" + i + "=v" + i;
		}
		// Rows k0 to k29 give 30 values, but only v0 to v27 fit, so row[27] is v27 and the last
		// two rows are dropped.
		Object[] row = invoke(ProcedureHost.keyValueCursor(pairs)).next();
		assertEquals(28, row.length);
		assertEquals("v27", row[27]);
	}

	@Test
	void nullInputGivesNoCursorAndCloseDoesNothing() throws Exception {
		// No initialize is called here, so a null input array must be handled on its own.
		procedure.invoke(null);
		assertArrayEquals(new Object[] {null}, procedure.getOutputValues());
		assertDoesNotThrow(procedure::close);
	}

	@Test
	void failedReadIsReportedToTheCaller() throws Exception {
		// The count lives in an array so the lambda can change it. The first next returns true and
		// every getter returns "101". The second next throws, and its message must reach the
		// caller unchanged.
		int[] reads = {0};
		ResultSet failing = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ResultSet.class}, (proxy, method, args) -> {
					if (!method.getName().equals("next")) {
						return "101";
					}
					if (++reads[0] > 1) {
						throw new SQLException("read failed");
					}
					return true;
				});
		assertEquals("read failed", assertThrows(SQLException.class, () -> invoke(failing)).getMessage());
	}

	@Test
	void commitsAndCompensatesLoggingWhetherItWasInvoked() throws Exception {
		assertTrue(procedure.canCommit());
		assertTrue(procedure.canCompensate());
		procedure.commit();
		procedure.rollback();
		// commit and rollback before any invoke must not throw, and compensate then reports
		// invoked=false.
		assertEquals("GetRequestPivot.compensate(): invoked=false", compensateLog(procedure));
		invoke(ProcedureHost.keyValueCursor("workorderid=101"));
		assertEquals("GetRequestPivot.compensate(): invoked=true", compensateLog(procedure));
	}

	@Test
	void serializedProcedureKeepsInvokedButNotItsCursor() throws Exception {
		invoke(ProcedureHost.keyValueCursor("workorderid=101"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(procedure);
		}
		CustomProcedure copy = (CustomProcedure) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("GetRequestPivot.compensate(): invoked=true", compensateLog(copy));
		// The copy keeps the invoked flag but has no output cursor, so close on it has nothing to
		// release.
		assertArrayEquals(new Object[] {null}, copy.getOutputValues());
		assertDoesNotThrow(copy::close);
	}
}
