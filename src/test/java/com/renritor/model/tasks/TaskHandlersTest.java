/*
 * Runs the shell and composite task types end to end, much as the host would. Most tests write a
 * tasks file into a fresh temporary folder, load it as a DBPProject, look a task up by id and run
 * it through the project's task manager with an Events listener. They then check the result
 * message, the listener's events and the files that the shell commands leave behind. The other
 * tests call the settings classes and the composite handler directly, checking that settings
 * survive a save and a reload, that variables and references are gathered from nested composites,
 * and that project names are remapped.
 */
package com.renritor.model.tasks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.model.task.DBTTaskReference;
import org.jkiss.dbeaver.model.task.DBTaskUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs both task types through the task manager, as the host application does.
 */
class TaskHandlersTest {

    /**
     * JUnit makes a new empty folder for each test method, so proj.json, marker and the .ran files
     * never carry over from one test to another.
     */
    @TempDir
    Path dir;

    /** Records what a listener hears, one line an event. */
    static class Events implements DBTTaskExecutionListener {
        final List<String> events = new ArrayList<>();
        /**
         * Only the error of the last taskFinished is kept; for a composite run that is the
         * composite's own finish, which the tests expect to come last.
         */
        Throwable error;

        public void taskStarted(DBTTask task) {
            events.add("start " + task.getId());
        }

        public void taskFinished(DBTTask task, Object context, Throwable error, Object settings) {
            events.add("finish " + task.getId());
            this.error = error;
        }

        public void subTaskFinished(DBTTask task, Throwable error, Object settings) {
            events.add("sub " + task.getId());
        }
    }

    /** Writes the tasks (JSON with ' for ") to proj.json; shell tasks run in the temp folder. */
    private DBPProject project(String tasks) throws Exception {
        Path file = dir.resolve("proj.json");
        // The trailing comma that shell() and composite() leave is stripped by the ,$ pattern so
        // the object is valid JSON, then every ' becomes " and every DIR becomes the temp folder;
        // shell("s", "true") thus gives "s": {"type": "shell", "name": "S", ...}. A command
        // therefore cannot hold an apostrophe or the text DIR.
        Files.writeString(file, ("{" + tasks.replaceAll(",$", "") + "}").replace('\'', '"').replace("DIR", dir.toString()));
        // Each call rewrites proj.json, so a later project in the same test replaces the earlier
        // tasks; the project is named proj after the file, which compositeSettingsRoundTrip
        // expects on save.
        return new DBPProject(file);
    }

    private static String shell(String id, String command) {
        // The display name is the id in upper case, which is what composite results and failure
        // messages quote, such as 'A' or 'BAD'.
        return "'" + id + "': {'type': 'shell', 'name': '" + id.toUpperCase() + "', 'properties': "
            + "{'command': '" + command + "', 'workingDirectory': 'DIR', 'processTimeout': 5000}},";
    }

    private static String composite(String id, String properties) {
        return "'" + id + "': {'type': 'composite', 'name': '" + id + "', 'properties': {" + properties + "}},";
    }

    private static String run(DBPProject project, String id, Events events) throws Exception {
        DBTTask task = project.getTaskManager().getTaskById(id);
        String result = project.getTaskManager().runTask(new DBRProgressMonitor() {}, task, events).getResultMessage();
        // Joining with a null family waits for every job in the job manager, so any background
        // work started by the run has ended before the caller checks output or files.
        Job.getJobManager().join(null, null);
        return result;
    }

    private boolean ran(String id) {
        // Commands mark that they ran by touching <id>.ran in the working folder.
        return Files.exists(dir.resolve(id + ".ran"));
    }

    @Test
    void shellTaskRunsInWorkingDirectoryAndGivesExitCode() throws Exception {
        // The command exits with 7 only if it finds marker, so the expected message also proves
        // that the process ran in the temp folder.
        Files.createFile(dir.resolve("marker"));
        Events events = new Events();
        assertEquals("Process finished with exit code 7",
            run(project(shell("s", "test -f marker && exit 7")), "s", events));
        assertEquals(List.of("start s", "finish s"), events.events);
        assertNull(events.error);
    }

    @Test
    void shellTaskWithoutWaitAndWithFailedStart() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream logStream = new ByteArrayOutputStream();
        Events events = new Events();
        String result;
        try {
            // This task has neither processTimeout nor workingDirectory; the test expects no
            // result message and the command's output on System.out, so System.out is swapped here
            // and restored in finally even if run throws.
            System.setOut(new PrintStream(logStream, true));
            result = run(project("'s': {'type': 'shell', 'properties': {'command': 'echo line-out; sleep 0.3'}}"), "s", events);
        } finally {
            System.setOut(out);
        }
        assertNull(result);
        assertTrue(logStream.toString().contains("line-out"));

        // A start that fails is reported to the listener, not thrown.
        events = new Events();
        // A workingDirectory that does not exist makes ProcessBuilder.start fail, so the process
        // never starts.
        run(project(shell("s", "true").replace("DIR", "DIR/missing")), "s", events);
        assertEquals(List.of("start s", "finish s"), events.events);
        assertInstanceOf(DBException.class, events.error);
    }

    @Test
    void shellSettingsRoundTrip() {
        // One config has only a zero timeout and the other sets every optional key; the saved map
        // must equal the input exactly, so a key dropped on save or a default written back fails
        // the test.
        for (Map<String, Object> config : List.of(
            Map.<String, Object>of("command", "ls", "processTimeout", 0),
            Map.<String, Object>of("command", "ls", "processTimeout", 5, "pauseAfterExecute", 6, "workingDirectory", "/w")))
        {
            ShellTaskSettings settings = new ShellTaskSettings();
            settings.loadConfiguration(config);
            Map<String, Object> saved = new HashMap<>();
            settings.saveConfiguration(saved);
            assertEquals(config, saved);
        }
    }

    @Test
    void compositeRunsSubtasksInOrder() throws Exception {
        // Both commands append to the same file, so its content shows the run order; the disabled
        // b entry between them must be skipped, or b would appear twice.
        DBPProject project = project(shell("a", "echo a >> order") + shell("b", "echo b >> order")
            + composite("c", "'tasks': [{'id': 'a'}, {'id': 'b', 'disabled': true}, {'id': 'b'}]"));
        Events events = new Events();
        // The result lists each subtask that ran, in order, quoting its upper-case name before its
        // own result message.
        assertEquals("'A': Process finished with exit code 0; \n 'B': Process finished with exit code 0; \n",
            run(project, "c", events));
        assertEquals("a\nb\n", Files.readString(dir.resolve("order")));
        // Without allNotifications nothing about the subtasks reaches the parent.
        assertEquals(List.of("start c", "finish c"), events.events);
    }

    @Test
    void compositeSettingsRoundTrip() throws Exception {
        DBPProject project = project(shell("a", "true") + shell("b", "true"));
        // In the same folder this is the project named other, which the workspace reads only when
        // an entry names it.
        Files.writeString(dir.resolve("other.json"), "{\"o\": {\"type\": \"shell\"}}");
        CompositeTaskSettings settings = new CompositeTaskSettings();
        // ghost names no task, and the expected save drops it; entries without a project are saved
        // with proj, the loading project's name.
        settings.loadConfiguration(Map.of("tasks", List.of(Map.of("id", "a", "ignoreErrors", true), Map.of("id", "ghost"),
            Map.of("id", "b", "disabled", true), Map.of("id", "o", "project", "other")),
            "ignoreErrors", true, "allNotifications", true), project);
        Map<String, Object> saved = new HashMap<>();
        settings.saveConfiguration(saved);
        assertEquals(Map.of("tasks", List.of(
            Map.of("id", "a", "project", "proj", "ignoreErrors", true),
            Map.of("id", "b", "project", "proj", "disabled", true), Map.of("id", "o", "project", "other")),
            "ignoreErrors", true, "allNotifications", true), saved);

        // Loading the saved map again must keep all three entries and their flags.
        CompositeTaskSettings loaded = new CompositeTaskSettings();
        loaded.loadConfiguration(saved, project);
        assertEquals(3, loaded.getTasks().size());
        assertTrue(loaded.getTasks().get(0).isIgnoreErrors() && loaded.getTasks().get(1).isDisabled());
        assertTrue(loaded.isIgnoreErrors() && loaded.isAllNotifications());
    }

    @Test
    void compositeCollectsVariablesAndReferences() throws Exception {
        // outer holds a and the composite inner, which holds b, so collecting from outer must
        // reach b two levels down.
        DBPProject project = project(
            "'a': {'type': 'shell', 'properties': {'variables': {'x': 1}}},"
            + "'b': {'type': 'shell', 'properties': {'variables': {'y': 2}}},"
            + composite("inner", "'tasks': [{'id': 'b'}]") + composite("outer", "'tasks': [{'id': 'a'}, {'id': 'inner'}]"));
        Map<DBTTask, Map<String, Object>> variables = new HashMap<>();
        DBTaskUtils.collectTaskVariables(project.getTaskManager().getTaskById("outer"), task -> true, variables);
        Map<String, Map<String, Object>> byId = new HashMap<>();
        variables.forEach((task, vars) -> byId.put(task.getId(), vars));
        // Gson reads JSON numbers into a Map as Double, so 1 comes back as 1.0.
        assertEquals(Map.of("a", Map.of("x", 1.0), "b", Map.of("y", 2.0)), byId);

        List<DBTTaskReference> references = new ArrayList<>();
        new CompositeTaskHandler().collectTaskReferences(project.getTaskManager().getTaskById("outer"), references);
        // References stay one level deep: inner is listed, but b inside it is not.
        assertEquals(List.of("a", "inner"), references.stream().map(r -> r.getTask().getId()).toList());
    }

    @Test
    void compositeRemapsProjectNames() {
        List<Map<String, Object>> entries = List.of(
            new HashMap<>(Map.of("id", "a", "project", "old")), new HashMap<>(Map.of("id", "b", "project", "kept")));
        Map<String, Object> state = Map.of("tasks", entries);
        CompositeTaskHandler handler = new CompositeTaskHandler();
        // Gives true because one entry was renamed; kept is not in the map and stays.
        assertTrue(handler.transformTaskState(state, Map.of("old", "new")));
        assertEquals(List.of("new", "kept"), entries.stream().map(e -> e.get("project")).toList());
        // No entry names other, so nothing changes and false is expected.
        assertFalse(handler.transformTaskState(state, Map.of("other", "new")));
    }

    @Test
    void compositeFailingSubtaskStopsUnlessIgnored() throws Exception {
        // bad cannot start because its folder is missing; after leaves after.ran only if it runs.
        String tasks = shell("bad", "true").replace("DIR", "DIR/missing") + shell("after", "touch after.ran");
        Events events = new Events();
        run(project(tasks + composite("c", "'tasks': [{'id': 'bad'}, {'id': 'after'}]")), "c", events);
        assertFalse(ran("after"));
        // The composite reports the failure under the subtask's upper-case name.
        assertTrue(events.error.getMessage().contains("'BAD' failed"));

        // ignoreErrors is tried once on the entry and once on the whole composite; either must let
        // after run and leave no error.
        for (String properties : List.of(
            "'tasks': [{'id': 'bad', 'ignoreErrors': true}, {'id': 'after'}]",
            "'tasks': [{'id': 'bad'}, {'id': 'after'}], 'ignoreErrors': true"))
        {
            // The marker is removed so that each case proves its own run.
            Files.deleteIfExists(dir.resolve("after.ran"));
            events = new Events();
            run(project(tasks + composite("c", properties)), "c", events);
            assertTrue(ran("after"));
            assertNull(events.error);
        }
    }

    @Test
    void compositeForwardsSubtaskFinishesWithAllNotifications() throws Exception {
        Events events = new Events();
        run(project(shell("a", "true") + shell("b", "true")
            + composite("c", "'tasks': [{'id': 'a'}, {'id': 'b'}], 'allNotifications': true")), "c", events);
        // With allNotifications each subtask finish is forwarded between the composite's start and
        // finish, in run order.
        assertEquals(List.of("start c", "sub a", "sub b", "finish c"), events.events);
    }

    @Test
    void compositeRefusedBeforeAnySubtaskRuns() throws Exception {
        String a = shell("a", "touch a.ran");
        // A shell task that asks for confirmation before it runs.
        String ask = "'ask': {'type': 'shell', 'properties': {'confirmExecution': true}},";
        Events events = new Events();
        Events disabled = new Events();
        // A system property is global, so it is cleared in finally to keep later tests out of
        // distributed mode.
        System.setProperty("workbench.distributed", "true");
        try {
            run(project(a + composite("c", "'tasks': [{'id': 'a'}]")), "c", events);
            // A disabled entry is not run, so it need not support distributed mode nor be confirmed.
            run(project(ask + composite("c", "'tasks': [{'id': 'ask', 'disabled': true}]")), "c", disabled);
        } finally {
            System.clearProperty("workbench.distributed");
        }
        assertTrue(events.error.getMessage().contains("distributed mode"));
        // The refusal comes before any subtask runs, so a.ran is never created.
        assertFalse(ran("a"));
        assertNull(disabled.error);

        // The confirmation is asked by a task two levels down, before a task that does not ask.
        events = new Events();
        // outer runs a first and inner second, yet a.ran must not exist, so the whole tree is
        // checked before anything runs.
        run(project(a + ask + composite("inner", "'tasks': [{'id': 'ask'}, {'id': 'a'}]")
            + composite("outer", "'tasks': [{'id': 'a'}, {'id': 'inner'}]")), "outer", events);
        assertTrue(events.error.getMessage().contains("confirmation"));
        assertFalse(ran("a"));
    }
}
