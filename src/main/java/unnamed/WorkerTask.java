/*
 * Adapts an AsyncWorker to the platform AsyncTask. doInBackground runs the worker on the
 * background thread and packs its return value or thrown exception into a TaskResult, which
 * onPostExecute unpacks into onResult on the UI thread. Progress the worker publishes is forwarded
 * through publishProgress and comes back through onProgressUpdate.
 */
package unnamed;

import android.os.AsyncTask;

public final class WorkerTask extends AsyncTask {
    final AsyncWorker worker;

    private AsyncWorker.TaskResult runTask() {
        try {
            Object result = worker.doInBackground(new AsyncWorker.ProgressPublisher() {
                @Override
                public final void publish(Object[] progress) {
                    WorkerTask.this.publishProgress(progress);

                }
            });
            return new AsyncWorker.TaskResult(result, null);
        } catch (Exception e) {
            return new AsyncWorker.TaskResult(null, e);
        }
    }

    public WorkerTask(AsyncWorker worker) {
        super();
        this.worker = worker;
    }

    protected final Object doInBackground(Object[] params) {
        return runTask();
    }

    protected final void onPostExecute(Object result) {
        AsyncWorker.TaskResult taskResult = (AsyncWorker.TaskResult) result;
        this.worker.onResult(taskResult.result, taskResult.error);
    }

    protected final void onProgressUpdate(Object[] progress) {
        // Only the first value of each published batch is passed on to the worker.
        this.worker.onProgressUpdate(progress[0]);
    }
}
