// Stand-in for the host application's class: a service of its user interface; nothing implements it here.
package org.jkiss.dbeaver.runtime.ui;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRShellCommand;

/**
 * Lets the user check a shell command before it runs.
 */
public interface UIServiceShellCommands {

    void validateByUser(DBRShellCommand command, Map<String, Object> variables) throws DBException;
}
