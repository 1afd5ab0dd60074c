/*
 * Declares the callbacks of a background job that WorkerTask runs on an AsyncTask: work that may
 * publish progress, an optional progress hook, and a final callback receiving either a result or
 * an error carried by TaskResult.
 */
package unnamed;

public abstract class AsyncWorker<ParamType, ProgressType, ResultType> {

    public interface ProgressPublisher<ProgressType> {
        public void publish(ProgressType... progress);
    }

    static final class TaskResult<ResultType> {
        public ResultType result; public Exception error;
        public TaskResult(ResultType _result, Exception _error) {
            super();
            result = _result; error = _error;
        }
    }

    public void onProgressUpdate(ProgressType progress) { }
    public abstract ResultType doInBackground(ProgressPublisher<ProgressType> progressPublisher);
    public abstract void onResult(ResultType result, Exception error);
}
