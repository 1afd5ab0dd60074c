// Stand-in for Google Play services' location settings check, which no registry serves (see README).
package unnamed;

public interface ResultCallback<T> {
    void onComplete(TaskResult<T> result);
}
