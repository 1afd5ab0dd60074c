// Stand-in for Google Play services' location settings check, which no registry serves (see README).
package unnamed;

/** A finished task: its result, or the exception it failed with. */
public final class TaskResult<T> {
    private final T result;
    private final Exception error;

    TaskResult(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /** Throws the failure if it is of the given type; any other failure is wrapped. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(error)) throw type.cast(error);
        if (error != null) throw new IllegalStateException(error);
        return result;
    }
}
