import java.nio.file.Path;

import org.eclipse.core.runtime.jobs.Job;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.model.task.DBTTaskRunStatus;

/**
 * Does the host application's part: loads a tasks file and runs one task from it.
 * Usage: RunTask &lt;tasks file&gt; &lt;task id&gt;
 */
public class RunTask {

    /**
     * Expects two arguments: the path of a tasks file, then the id of one task in it.
     */
    public static void main(String[] args) throws Exception {
        DBPProject project = new DBPProject(Path.of(args[0]));
        DBTTask task = project.getTaskManager().getTaskById(args[1]);
        // The empty monitor relies on the interface's do-nothing defaults, because this runner
        // shows no progress.
        DBTTaskRunStatus status = project.getTaskManager().runTask(new DBRProgressMonitor() {}, task, new DBTTaskExecutionListener() {
            @Override
            public void taskStarted(DBTTask task) {
                System.out.println("Started: " + task.getName());
            }

            @Override
            public void taskFinished(DBTTask task, Object executionContext, Throwable error, Object executionSettings) {
                // The error is null on success. A failed start reaches this listener instead of
                // being thrown, so the Result line still prints.
                System.out.println("Finished: " + task.getName() + (error == null ? "" : ", error: " + error));
            }

            @Override
            public void subTaskFinished(DBTTask task, Throwable error, Object settings) {
                System.out.println("Subtask finished: " + task.getName() + (error == null ? "" : ", error: " + error));
            }
        });
        // The shell task reads the process output in a background job; wait for it before leaving.
        Job.getJobManager().join(null, null);
        // Prints "Result: null" when the task sets no message, as a shell task that does not wait
        // does.
        System.out.println("Result: " + status.getResultMessage());
    }
}
