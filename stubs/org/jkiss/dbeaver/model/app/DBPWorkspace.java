// Stand-in for the host application's class: the workspace that holds the projects.
package org.jkiss.dbeaver.model.app;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;

/**
 * The projects of one folder, one tasks file a project, each read when first asked for.
 */
public class DBPWorkspace {

    private final Path folder;
    final Map<String, DBPProject> projects = new HashMap<>();

    DBPWorkspace(Path folder) {
        this.folder = folder;
    }

    /**
     * Gives null when the folder has no tasks file of that name, as for a project the host does not hold.
     */
    public DBPProject getProject(String name) {
        Path tasksFile = folder.resolve(name + ".json");
        if (!projects.containsKey(name) && Files.isRegularFile(tasksFile)) {
            try {
                new DBPProject(this, tasksFile);
            } catch (DBException e) {
                throw new IllegalStateException(e);
            }
        }
        return projects.get(name);
    }
}
