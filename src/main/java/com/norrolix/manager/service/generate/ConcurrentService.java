/*
 * Runs a set of data-generation tasks through a TaskExecutor and reports their progress. A caller
 * injects metadata, session and executor through the setters, calls createTasks to build one
 * GenerateSuperviseTask per selected task config, and then calls startExecute to hand the ordered
 * list to the executor. The per-task getters look tasks up by name and read their live row
 * counters, while the progress methods weigh those counters against each task's configured
 * generateRow. Error-log files for a run live in a directory keyed by the dialog id;
 * initLogFileDir creates it and deleteLogFile removes it.
 */
package com.norrolix.manager.service.generate;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskListener;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskExecutor;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.concurrent.task.GenerateSuperviseTask;
import com.norrolix.tool.Globals;
import com.norrolix.tool.transport.support.BufItem;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ConcurrentService implements Closeable {
    protected final static Log log = LogFactory.getLog(ConcurrentService.class);

    /**
     * Injected through the setter and not null-checked by setExecutorListener, startExecute or the
     * executor-backed getters, so it must be set before they run; resetTasks sets it back to null.
     */
    protected TaskExecutor generateTaskExecutor;
    /**
     * Keeps creation order for execution, while taskMap indexes the same tasks by name;
     * createTasks appends to both, so a second call without resetTasks keeps the earlier tasks.
     */
    protected List<ITask> taskList = new ArrayList<>();
    protected Map<String, ITask> taskMap = new LinkedHashMap<>();

    protected GenerateMetaConfig metaData;
    protected Session session;
    /**
     * A value of -1 means not yet computed; getProgressBarCurrent fills it once from getTotalRow
     * and reuses it for the life of the instance.
     */
    protected long totalRow = -1;

    public void setMetaData(GenerateMetaConfig metaData) {
        this.metaData = metaData;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setGenerateTaskExecutor(TaskExecutor generateTaskExecutor) {
        this.generateTaskExecutor = generateTaskExecutor;
    }

    protected ITask getTask(String taskName) {
        return taskMap.get(taskName);
    }

    public int getParallelTaskCount() {
        // The property value is turned to text and parsed, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(metaData.getPropertyValue("parallelTaskCount").toString());
    }

    public void createTasks(String genDialogId) {
        // One new session is shared by every task created in this call.
        Session sessionForTask = this.session.getNewSession(true);

        for (Entry<String, GenerateTaskConfig> entry : metaData.getSelectedTasks().entrySet()) {
            String taskName = entry.getKey();
            GenerateTaskConfig taskInfo = entry.getValue();

            Task task = new GenerateSuperviseTask(genDialogId, metaData, taskInfo, sessionForTask);
            task.setTaskName(taskName);

            taskMap.put(taskName, task);
            taskList.add(task);
        }
        ((GenerateSuperviseTask) taskList.get(taskList.size() - 1)).setLast(true);
    }

    public void startExecute() throws Exception {
        generateTaskExecutor.execute(taskList);
    }

    public void resetTasks() {
        taskList.clear();
        taskMap.clear();

        if (generateTaskExecutor != null) {
            // Cancels with a null list and an empty message and then drops the executor, so
            // isFinished reports true until a new one is set.
            generateTaskExecutor.cancel(null, "");
        }
        generateTaskExecutor = null;
    }

    public void cancelTask(List<ITask> taskToCancel, String msg) {
        if (generateTaskExecutor != null) {
            generateTaskExecutor.cancel(taskToCancel, msg);
        }
    }

    public void setExecutorListener(ITaskListener listener) {
        generateTaskExecutor.addTaskListener(listener);
    }

    protected BlockingQueue<BufItem> createBuffer() {
        int bufferSize = Integer.parseInt(metaData.getPropertyValue("bufferSize").toString());
        // Capacity comes from the bufferSize property; ArrayBlockingQueue rejects a capacity below
        // 1 with IllegalArgumentException.
        return new ArrayBlockingQueue<BufItem>(bufferSize);
    }

    public String[] getTaskNames() {
        return this.taskList.stream().map(ITask::getTaskName).toArray(String[]::new);
    }

    public String getTaskFldrLogFilePath(String genDialogId, String taskName) {
        // Double quotes are stripped from the name, so a task named "T1" in quotes logs to
        // T1_fldr.log inside the dialog's directory.
        return Paths.get(getTaskFldrLogDir(genDialogId), taskName.replaceAll("\"", "") + "_fldr.log").toString();
    }

    public String getTaskFldrLogDir(String genDialogId) {
        // Resolves to the tool data dir, then generate/fldrErrorlog/<genDialogId>.
        return Paths.get(Globals.getToolDataDirPath(), "generate", "fldrErrorlog", genDialogId).toString();
    }

    public TaskStatus getTaskStatus(String taskName) {
        // An unknown task name makes getTask return null here, which throws NullPointerException;
        // the same holds for the other per-name getters.
        return getTask(taskName).getTaskStatus();
    }

    public Object getTaskData(String taskName, String key) {
        return getTask(taskName).getData(key);
    }

    public void setTaskData(String taskName, String key, Object data) {
        getTask(taskName).setData(key, data);
    }

    public long getStartTime(String taskName) {
        // The cast holds only for tasks built by createTasks.
        return ((GenerateSuperviseTask) getTask(taskName)).getStartTime();
    }

    public long getEndTime(String taskName) {
        return ((GenerateSuperviseTask) getTask(taskName)).getEndTime();
    }

    public long getSourceRow(String taskName) {
        // The source row count is the task's generated rows, and the dest count below is its
        // imported rows.
        return ((GenerateSuperviseTask) getTask(taskName)).getGeneratedRow().get();
    }

    public long getDestRow(String taskName) {
        return ((GenerateSuperviseTask) getTask(taskName)).getImportedRow().get();
    }

    public long getErrorRow(String taskName) {
        return ((GenerateSuperviseTask) getTask(taskName)).getErrorRow().get();
    }

    public int getProgressBarTotal() {
        // Progress is a percentage, so the bar total is fixed at 100.
        return 100;
    }

    public long getTotalRow() {
        long total = 0;
        for (Entry<String, GenerateTaskConfig> entry : metaData.getSelectedTasks().entrySet()) {
            GenerateTaskConfig taskInfo = entry.getValue();
            // Sums the configured generateRow of every selected task.
            total += Long.parseLong(taskInfo.getPropertyValue("generateRow").toString());
        }
        return total;
    }

    public int getProgressBarCurrent() {
        if (totalRow == -1) {
            totalRow = getTotalRow();
        }

        long current = 0;
        for (ITask task : taskList) {
            TaskStatus status = task.getTaskStatus();

            // A running task adds the rows imported so far; a finished, failed or canceled task
            // adds its full configured generateRow, so the bar can reach 100 after errors; any
            // other status adds 0.
            if (status == TaskStatus.RUNNING) {
                current += ((GenerateSuperviseTask) task).getImportedRow().get();
            }
            else if (status == TaskStatus.FINISHED || status == TaskStatus.ERROR
                    || status == TaskStatus.CANCELED) {
                current += Long.parseLong(metaData.getTask(task.getTaskName()).getPropertyValue(
                        "generateRow").toString());
            }
        }

        // For example, 250 of 1000 rows gives 25; a total of 0 throws ArithmeticException from the
        // long division.
        return (int) (current * 100 / totalRow);
    }

    public long getStartTime() {
        return generateTaskExecutor.getStartTime();
    }

    public long getEndTime() {
        return generateTaskExecutor.getEndTime();
    }

    public int getTaskCount() {
        return metaData.getSelectedTasks().size();
    }

    public int getFailedCount() {
        return generateTaskExecutor.getFailedCount();
    }

    public int getFinishedCount() {
        return generateTaskExecutor.getFinishedCount();
    }

    public int getCanceledCount() {
        return generateTaskExecutor.getCanceledCount();
    }

    public boolean isRunning() {
        return false;
    }

    public boolean isFinished() {
        // An executor that was never set or has been reset counts as finished.
        if (this.generateTaskExecutor == null) {
            return true;
        }
        else {
            return generateTaskExecutor.isFinished();
        }
    }

    @Override
    public void close() throws IOException {
        if (generateTaskExecutor != null) {
            generateTaskExecutor.shutdown();
        }
    }

    public void deleteLogFile(String genDialogId) {
        Path directory = Paths.get(getTaskFldrLogDir(genDialogId));
        if (Files.notExists(directory)) {
            return;
        }

        try {
            // Files are deleted as they are visited and each directory after its contents, so the
            // root goes last; the first IOException stops the walk, is logged, and leaves the
            // remaining entries in place.
            Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        }
        catch (Exception e) {
            log.error(e);
        }
    }

    public void initLogFileDir(String genDialogId) {
        Path path = Paths.get(getTaskFldrLogDir(genDialogId));
        if (!Files.exists(path)) {
            try {
                // Creates any missing parent directories as well; a failure is logged and not
                // rethrown.
                Files.createDirectories(path);
            }
            catch (IOException e) {
                log.error(e);
            }
        }
    }
}
