// Stand-in for the data virtualization server's extension API, so the procedure builds and runs
// here; the server that loads the jar supplies the real type.
package com.compositesw.extension;

/** What the server hands a procedure about the request it runs in; the procedure calls none of it. */
public interface ExecutionEnvironment {
}
