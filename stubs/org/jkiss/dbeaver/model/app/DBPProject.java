// Stand-in for the host application's class: a project, read from a tasks file.
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.task.DBTTaskManager;

/**
 * A project named after its tasks file.
 */
public class DBPProject {

    private final String name;
    private final DBTTaskManager taskManager;

    public DBPProject(Path tasksFile) throws DBException {
        this.name = tasksFile.getFileName().toString().replaceFirst("\\.json$", "");
        this.taskManager = new DBTTaskManager(this, tasksFile);
    }

    public String getName() {
        return name;
    }

    public DBTTaskManager getTaskManager() {
        return taskManager;
    }
}
