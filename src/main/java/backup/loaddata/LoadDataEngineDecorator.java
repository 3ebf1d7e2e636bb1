/*
 * Wraps another LoadDataEngine so its loadData runs on an AsyncTask background thread instead of
 * the caller's. setListener and destroy are forwarded to the wrapped engine. A new task starts
 * only when none is running. Its start is deferred through CloudBackupUtil while a resume is
 * pending, and destroy cancels the task and clears it.
 */
package backup.loaddata;

import android.os.AsyncTask;

import com.oplus.foundation.utils.CloudBackupUtil;

import app.log.Logger;

public class LoadDataEngineDecorator implements LoadDataEngine {

    /**
     * Kept here to report onLoadStart, and also passed to the wrapped engine.
     */
    public LoadDataListener listener;
    public LoadDataEngine engine;
    /**
     * The current task; null before the first load and after destroy.
     */
    public LoadDataTask loadDataTask;

    public LoadDataEngineDecorator(LoadDataEngine wrapped) {
        this.engine = wrapped;
    }

    // 加载数据任务
    public class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            if (engine != null) {
                engine.loadData();
            }
            return null;
        }
    }

    // 启动加载数据
    private void startLoadTask() {
        // CloudBackupUtil is reset just before the deferred task executes.
        Logger.info("LoadDataEngineDecorator", "loadData execute delay");
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.PENDING) {
            CloudBackupUtil.reset();
            loadDataTask.execute();
        }
    }

    @Override
    public void setListener(LoadDataListener listener) {
        Logger.info("LoadDataEngineDecorator", "setLoadDataListener, listener = " + listener);
        this.listener = listener;
        engine.setListener(listener);
    }

    @Override
    public void loadData() {
        if (loadDataTask != null) {
            Logger.info("LoadDataEngineDecorator", "loadData, mLoadDataTask.getStatus() = " + loadDataTask.getStatus());
        } else {
            Logger.info("LoadDataEngineDecorator", "loadData");
        }
        if (listener != null) {
            // onLoadStart fires on every call, including calls that keep a task already running.
            listener.onLoadStart();
        }
        // A running load is left alone. A finished or cancelled task is replaced, because an
        // AsyncTask can be executed only once.
        if (loadDataTask == null || loadDataTask.getStatus() != AsyncTask.Status.RUNNING) {
            Logger.info("LoadDataEngineDecorator", "loadData mLoadDataTask execute");
            loadDataTask = new LoadDataTask();
            // When a resume is pending, the start is deferred. The task created above could be
            // replaced or cleared before it runs, so startLoadTask checks for null and runs
            // only a task still pending.
            if (CloudBackupUtil.INSTANCE.getPendingResumeType() != -1) {
                CloudBackupUtil.runPluginDelay(() -> {
                    startLoadTask();
                });
            } else {
                // A pending resume type of -1 means no resume is waiting, so the task starts right
                // away.
                loadDataTask.execute();
            }
        }
    }

    @Override
    public void destroy() {
        if (loadDataTask != null) {
            // cancel(true) may interrupt the background thread. Clearing the field makes a
            // deferred start find null and do nothing.
            loadDataTask.cancel(true);
            loadDataTask = null;
        }
        engine.destroy();
    }
}
