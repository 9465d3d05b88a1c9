/*
 * Mirrors the AsyncTask lifecycle on a plain thread. A volatile cancel flag, which may be set from
 * any thread, decides whether the work runs and which end callback fires.
 */
package belletec.frame.task;

/**
 * 线程任务，与 GenericTask 相同的生命周期：start() 在调用线程执行 onPreExecute，随后在本线程执行
 * _doInBackground（其间 publishProgress 调用 onProgressUpdate），最后 onPostExecute，已取消则
 * onCancelled。进度与结束回调在本线程执行。
 */
public abstract class GenericThread<P> extends Thread
{

    private final P[] params;

    private volatile boolean cancelled = false;

    @SafeVarargs
    public GenericThread(P... params)
    {
        this.params = params;
    }

    @Override
    public synchronized void start()
    {
        // Runs before super.start, so it has finished before _doInBackground can begin.
        onPreExecute();
        super.start();
    }

    @Override
    public final void run()
    {
        TaskResult result = null;
        // A cancel that comes before the thread runs skips the work and leaves result null.
        if (!cancelled)
        {
            result = _doInBackground(params);
        }
        // The flag is read again after the work, so a cancel during _doInBackground discards its
        // result and calls onCancelled instead.
        if (cancelled)
        {
            onCancelled();
        }
        else
        {
            onPostExecute(result);
        }
    }

    /** 取消任务并中断线程，任务结束时回调 onCancelled 而非 onPostExecute */
    public void cancel()
    {
        cancelled = true;
        // interrupt wakes the worker from blocking waits such as sleep. To stop early, the work
        // itself has to check for the interrupt or the flag.
        interrupt();
    }

    protected void onPreExecute()
    {
    }

    @SuppressWarnings("unchecked")
    protected abstract TaskResult _doInBackground(P... params);

    /** 已取消时不再回调进度 */
    protected final void publishProgress(TaskProgress... values)
    {
        if (!cancelled)
        {
            onProgressUpdate(values);
        }
    }

    protected void onProgressUpdate(TaskProgress... values)
    {
    }

    protected void onPostExecute(TaskResult result)
    {
    }

    protected void onCancelled()
    {
    }
}
