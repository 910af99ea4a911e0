// Stand-in for the host application's class: its logger.
package org.jkiss.dbeaver;

import java.io.PrintStream;

/**
 * Writes one line a call to the writer set for the calling thread, else to System.err.
 */
public class Log {

    // Per thread, so a background job can send its lines to one task's stream only.
    private static final ThreadLocal<PrintStream> logWriter = new ThreadLocal<>();

    private final String name;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }

    public static void setLogWriter(PrintStream writer) {
        if (writer == null) {
            logWriter.remove();
        } else {
            logWriter.set(writer);
        }
    }

    public void debug(Object message) {
        writer().println("DEBUG " + name + " - " + message);
    }

    public void error(Object message) {
        PrintStream writer = writer();
        if (message instanceof Throwable) {
            writer.print("ERROR " + name + " - ");
            ((Throwable) message).printStackTrace(writer);
        } else {
            writer.println("ERROR " + name + " - " + message);
        }
    }

    private static PrintStream writer() {
        PrintStream writer = logWriter.get();
        return writer != null ? writer : System.err;
    }
}
