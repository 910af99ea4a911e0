// Stand-in for the host application's class: a project's tasks and the task types that run them.
package org.jkiss.dbeaver.model.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Loads a project's tasks from its tasks file and runs them with the handlers that the plug-ins
 * register in their plugin.xml.
 */
public class DBTTaskManager {

    private final Map<String, DBTTask> tasks = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public DBTTaskManager(DBPProject project, Path tasksFile) throws DBException {
        Map<String, DBTTaskType> taskTypes = loadTaskTypes();
        Map<String, Map<String, Object>> taskMaps;
        try (Reader reader = Files.newBufferedReader(tasksFile)) {
            taskMaps = new Gson().fromJson(reader, new TypeToken<Map<String, Map<String, Object>>>() {}.getType());
        } catch (IOException | JsonParseException e) {
            throw new DBException("Can't read tasks file " + tasksFile, e);
        }
        for (Map.Entry<String, Map<String, Object>> entry : taskMaps.entrySet()) {
            Map<String, Object> taskMap = entry.getValue();
            String typeId = CommonUtils.toString(taskMap.get("type"));
            DBTTaskType type = taskTypes.get(typeId);
            if (type == null) {
                throw new DBException("Task '" + entry.getKey() + "' has unknown type '" + typeId + "'");
            }
            tasks.put(entry.getKey(), new DBTTask(
                entry.getKey(),
                CommonUtils.toString(taskMap.get("name")),
                type,
                (Map<String, Object>) taskMap.getOrDefault("properties", new LinkedHashMap<>()),
                project));
        }
    }

    public DBTTask getTaskById(String id) {
        return tasks.get(id);
    }

    /**
     * Runs the task in the calling thread, with its output going to System.out.
     */
    public DBTTaskRunStatus runTask(DBRProgressMonitor monitor, DBTTask task, DBTTaskExecutionListener listener)
        throws DBException
    {
        DBTTaskHandler handler = task.getType().createHandler();
        return handler.executeTask(
            (fork, cancelable, runnable) -> runnable.run(monitor),
            task,
            Locale.getDefault(), Log.getLog(handler.getClass()), System.out,
            listener);
    }

    private static Map<String, DBTTaskType> loadTaskTypes() throws DBException {
        Map<String, DBTTaskType> taskTypes = new HashMap<>();
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Enumeration<URL> plugins = DBTTaskManager.class.getClassLoader().getResources("plugin.xml");
            while (plugins.hasMoreElements()) {
                try (InputStream stream = plugins.nextElement().openStream()) {
                    NodeList elements = builder.parse(stream).getElementsByTagName("task");
                    for (int i = 0; i < elements.getLength(); i++) {
                        Element element = (Element) elements.item(i);
                        taskTypes.put(element.getAttribute("id"), new DBTTaskType(
                            Class.forName(element.getAttribute("handler")),
                            Boolean.parseBoolean(element.getAttribute("supportsDistributedMode"))));
                    }
                }
            }
        } catch (Exception e) {
            throw new DBException("Can't read task types from plugin.xml", e);
        }
        return taskTypes;
    }
}
