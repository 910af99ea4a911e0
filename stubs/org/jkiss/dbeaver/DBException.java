// Stand-in for the host application's class: its checked exception.
package org.jkiss.dbeaver;

/**
 * Checked exception of the host API.
 */
public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
