// Stand-in for the data virtualization server's extension API, so the procedure builds and runs
// here; the server that loads the jar supplies the real type.
package com.compositesw.extension;

/** A failure a procedure reports to the server. */
public class CustomProcedureException extends Exception {

	private static final long serialVersionUID = 1L;
}
