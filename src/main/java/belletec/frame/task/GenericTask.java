package belletec.frame.task;

import android.os.AsyncTask;

/**
 * 异步任务：onPreExecute 在调用 execute 的线程，_doInBackground 在后台线程，onProgressUpdate、
 * onPostExecute 或 onCancelled 在主线程
 */
public abstract class GenericTask<P> extends AsyncTask<P, TaskProgress, TaskResult>
{

    @SuppressWarnings("unchecked")
    protected abstract TaskResult _doInBackground(P... params);

    @Override
    protected final TaskResult doInBackground(P... params)
    {
        return _doInBackground(params);
    }
}
