// Stand-in for the host application's class: a started shell process.
package org.jkiss.dbeaver.model.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.DBException;

/**
 * Starts a command with sh -c and gives access to its output and exit code.
 */
public class DBRProcessDescriptor {

    private final DBRShellCommand command;
    private Process process;

    public DBRProcessDescriptor(DBRShellCommand command) {
        this.command = command;
    }

    public String getName() {
        return command.getCommand();
    }

    public void execute() throws DBException {
        ProcessBuilder builder = new ProcessBuilder("sh", "-c", command.getCommand());
        if (command.getWorkingDirectory() != null) {
            builder.directory(new File(command.getWorkingDirectory()));
        }
        try {
            process = builder.start();
            if (command.getPauseAfterExecute() > 0) {
                Thread.sleep(command.getPauseAfterExecute());
            }
        } catch (IOException | InterruptedException e) {
            throw new DBException("Error executing process '" + getName() + "'", e);
        }
    }

    public boolean isRunning() {
        return process.isAlive();
    }

    public String dumpOutput() {
        return readAll(process.getInputStream());
    }

    public String dumpErrors() {
        return readAll(process.getErrorStream());
    }

    public int waitFor() throws DBException {
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            throw new DBException("Interrupted while waiting for '" + getName() + "'", e);
        }
    }

    /**
     * Returns -1 when the process is still running after timeoutMs.
     */
    public int waitFor(long timeoutMs) throws DBException {
        try {
            return process.waitFor(timeoutMs, TimeUnit.MILLISECONDS) ? process.exitValue() : -1;
        } catch (InterruptedException e) {
            throw new DBException("Interrupted while waiting for '" + getName() + "'", e);
        }
    }

    private static String readAll(InputStream stream) {
        try {
            return new String(stream.readAllBytes(), Charset.defaultCharset());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
