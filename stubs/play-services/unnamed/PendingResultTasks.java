// Stand-in for Google Play services' location settings check, which no registry serves (see README).
package unnamed;

/** Turns a settings check's status code into a task that reports to its listeners. */
public final class PendingResultTasks<T> {
    private final TaskResult<T> outcome;

    private PendingResultTasks(TaskResult<T> outcome) {
        this.outcome = outcome;
    }

    public static <T> PendingResultTasks<T> toTask(int statusCode, T result) {
        return new PendingResultTasks<>(statusCode == 0 ? new TaskResult<>(result, null)
                : new TaskResult<T>(null, new ResolvableStatusException(statusCode)));
    }

    public PendingResultTasks<T> addListener(ResultCallback<T> callback) {
        callback.onComplete(outcome);
        return this;
    }
}
