// Stand-in for the host application's class: a project, read from a tasks file.
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.task.DBTTaskManager;

/**
 * A project named after its tasks file, in the workspace of the file's folder.
 */
public class DBPProject {

    private final String name;
    private final DBTTaskManager taskManager;
    private final DBPWorkspace workspace;

    public DBPProject(Path tasksFile) throws DBException {
        this(new DBPWorkspace(tasksFile.toAbsolutePath().getParent()), tasksFile);
    }

    DBPProject(DBPWorkspace workspace, Path tasksFile) throws DBException {
        this.name = tasksFile.getFileName().toString().replaceFirst("\\.json$", "");
        this.workspace = workspace;
        this.taskManager = new DBTTaskManager(this, tasksFile);
        workspace.projects.put(name, this);
    }

    public String getName() {
        return name;
    }

    public DBTTaskManager getTaskManager() {
        return taskManager;
    }

    public DBPWorkspace getWorkspace() {
        return workspace;
    }
}
