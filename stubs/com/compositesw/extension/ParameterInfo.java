// Stand-in for the data virtualization server's extension API, so the procedure builds and runs
// here; the server that loads the jar supplies the real type.
package com.compositesw.extension;

/** A parameter of a procedure, or a column of a cursor parameter. */
public class ParameterInfo {

	private final String name;
	private final int direction;
	private final ParameterInfo[] columns;

	public ParameterInfo(String name, int sqlType, int direction) {
		this(name, sqlType, direction, null);
	}

	/** A cursor parameter, whose columns are given as parameters of their own. */
	public ParameterInfo(String name, int sqlType, int direction, ParameterInfo[] columns) {
		// This stub drops sqlType; the server's class keeps it.
		this.name = name;
		this.direction = direction;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public int getDirection() {
		return direction;
	}

	public ParameterInfo[] getColumns() {
		return columns;
	}
}
