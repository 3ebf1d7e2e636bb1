package app.backup.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.utils.OplusFreezeUtil;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.utils.CloudBackupUtil;
import com.oplus.foundation.utils.PluginFilter;
import com.realme.backuprestore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.backup.util2.WakeLockManager;
import app.filter.BaseFilter;
import app.filter.FilterChain;
import app.log.Logger;
import plugin.process.AbsPluginProcessor;
import transfer.ProcessTaskManager;
import transfer.TransferCallback;
import transfer.TransferData;

/**
 * This is the base filter, receiving callback from filter chain and post to {@link TransferCallback}.
 */
public abstract class AbstractBrUiFilter extends BaseFilter {

    /**
     * Context handed in at construction; the callbacks themselves use the context passed with each
     * event instead.
     */
    public Context context;
    public AbsPluginProcessor processor;
    public FilterChain pluginRunner;
    /**
     * One entry per pluginEnd call, in arrival order; backup reads it to decide which types go
     * into the database.
     */
    public ArrayList<PluginResult> results = new ArrayList<>();
    /**
     * 0 until cancel() runs, then 1; allEnd reports it as "is_cancel" and backup uses it to pick a
     * failure subtitle.
     */
    public int cancelFlag = 0;
    /**
     * Built fresh by startTask; keyed by plugin unique ID, so a later put for the same ID replaces
     * the earlier PluginInfo.
     */
    public HashMap<String, PluginInfo> selectedPlugins;
    /**
     * Taken from the first created plugin only; later plugins do not overwrite it.
     */
    public String rootPath;
    /**
     * Seeded with false for every selected type in startTask, then overwritten per plugin in
     * pluginEnd; a type that never ends stays false.
     */
    public HashMap<String, Boolean> pluginSuccess = new HashMap<>();

    public AbstractBrUiFilter(Context context, TransferCallback callback) {
        super(callback);
        this.context = context;
    }

    /**
     * Reports the start of an app's backup to the callback.
     */
    @Override
    public void appBackupStart(FilterChain.FilterDispatcher dispatcher, Bundle bundle, Context mContext) throws Exception {
        super.appBackupStart(dispatcher, bundle, mContext);
        // Type 16 marks app progress, so the UI shows this under the app row with the app's label
        // in the subtitle.
        Bundle b = new Bundle();
        String appLabelName = bundle.getString("label_name");
        String packageName = bundle.getString("package_name");
        b.putString("subTitle", mContext.getString(R.string.phone_clone_app_backuping, appLabelName));
        b.putString("appPackageName", packageName);
        b.putInt("state", state());
        b.putString("type", String.valueOf(16));
        if (callback != null) {
            callback.onStart(b);
        }
    }

    /**
     * True only if every recorded plugin result is true; an empty map counts as success.
     */
    public boolean isAllSuccessful() {
        for (Iterator<Map.Entry<String, Boolean>> it = pluginSuccess.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Boolean> entry = it.next();
            if (!entry.getValue()) {
                Logger.d("AbstractBRUIFilter", "isAllSuccessful  return false entry.key = " + entry.getKey());
                return false;
            }
        }
        return true;
    }

    public HashMap<String, Boolean> getPluginSuccess() {
        return pluginSuccess;
    }

    @Override
    public void cancel(FilterChain.FilterDispatcher dispatcher, Context mContext) throws Exception {
        // Set before the superclass runs, so anything the superclass triggers already sees the
        // cancel.
        cancelFlag = 1;
        super.cancel(dispatcher, mContext);
    }


    @Override
    public void pluginPrepare(FilterChain.FilterDispatcher dispatcher, PluginInfo pluginInfo, Bundle bundle, Context mContext) throws Exception {
        super.pluginPrepare(dispatcher, pluginInfo, bundle, mContext);
        Bundle b = new Bundle();
        b.putString("type", pluginInfo.getUniqueID());
        b.putInt("state", state());
        // Reported through onFinish even though this is the prepare step; unlike other callbacks,
        // callback is not null-checked here.
        callback.onFinish(b);
    }

    @Override
    public void sendTarFiles(Activity activity) {
        if (pluginRunner != null) {
            pluginRunner.sendTarFilesQueue();
        }
    }

    @Override
    public void pluginEnd(FilterChain.FilterDispatcher dispatcher, PluginInfo pluginInfo, Bundle bundle, Context mContext) throws Exception {
        super.pluginEnd(dispatcher, pluginInfo, bundle, mContext);
        String id = pluginInfo.getUniqueID();
        // Missing counts default to -1, so -1 == -1 still counts as complete in the subtitle and
        // database checks.
        int maxCount = bundle.getInt("max_count", -1);
        int completedCount = bundle.getInt("completed_count", -1);
        Bundle b = new Bundle();
        b.putString("type", id);
        b.putInt("maxCount", maxCount);
        b.putInt("completedCount", completedCount);
        boolean success = ProgressHelper.getBRResult(bundle, 2) == 1;
        // Any error_message key, even with an empty value, forces state 10 for the UI.
        if (bundle.containsKey("error_message")) {
            b.putInt("state", 10);
        } else {
            b.putInt("state", stateForResult(success));
        }
        // Only the app plugin (ID 16) gets a per-result subtitle, chosen by whether every item
        // completed.
        if (id.equals(String.valueOf(16))) {
            b.putString("subTitle", mContext.getString(resultSubtitle(maxCount, completedCount)));
        }
        callback.onPause(b);
        Logger.d("AbstractBRUIFilter", "pluginEnd , id:" + id + ", bundle = " + bundle + ", success:" + success);
        String errorMessage = bundle.getString("error_message", null);
        // An error message always overrides a reported success; an empty or absent message leaves
        // the success flag as reported.
        boolean pluginSucceeded = TextUtils.isEmpty(errorMessage) ? success : false;
        // The flag is stored after the UI update, so isAllSuccessful sees it only once this plugin
        // has ended.
        pluginSuccess.put(id, pluginSucceeded);
        PluginResult result = new PluginResult();
        result.pluginId = id;
        result.maxCount = maxCount;
        result.completedCount = completedCount;
        result.packageName = pluginInfo.getPackageName();
        if (results != null) {
            results.add(result);
        }
    }

    @Override
    public void pluginCreated(FilterChain.FilterDispatcher dispatcher, PluginInfo pluginInfo, Bundle bundle, Context mContext) throws Exception {
        super.pluginCreated(dispatcher, pluginInfo, bundle, mContext);
        // Only the first created plugin sets the root path; backup's temp file and cleanup all
        // depend on it.
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = pluginInfo.getRootPath();
            Logger.d("AbstractBRUIFilter", "pluginCreated mRootPath =" + rootPath);
        }

    }

    @Override
    public void appRestoreStart(FilterChain.FilterDispatcher dispatcher, Bundle bundle, Context mContext) throws Exception {
        super.appRestoreStart(dispatcher, bundle, mContext);
        Bundle b = new Bundle();
        String appLabelName = bundle.getString("label_name");
        String packageName = bundle.getString("package_name");
        int maxCount = bundle.getInt("max_count", -1);
        b.putString("subTitle", mContext.getString(R.string.phone_clone_app_restoring, appLabelName));
        b.putInt("maxCount", maxCount);
        b.putString("appPackageName", packageName);
        b.putInt("state", state());
        b.putString("type", String.valueOf(16));
        if (callback != null) {
            callback.onStart(b);
        }
    }

    @Override
    public void updateProgress(FilterChain.FilterDispatcher dispatcher, PluginInfo pluginInfo, Bundle bundle, Context mContext) throws Exception {
        super.updateProgress(dispatcher, pluginInfo, bundle, mContext);
        Bundle b = new Bundle();
        b.putString("type", pluginInfo.getUniqueID());
        b.putInt("maxCount", bundle.getInt("max_count"));
        b.putInt("completedCount", bundle.getInt("completed_count"));
        // A true return means TransferBundles already handled this update, and nothing is sent
        // here.
        boolean ret = TransferBundles.updateProgressBundle(this, pluginInfo, b, bundle);
        if (ret) return;
        if (String.valueOf(16).equals(pluginInfo.getUniqueID())) {
            b.putString("appPackageName", bundle.getString("package_name"));
            // A missing br_result counts as success (1).
            b.putInt("state", stateForResult(bundle.getInt("br_result", 1) == 1));
            callback.onStart(b);
        } else {
            b.putInt("state", state());
            callback.onResume(b);
        }
    }

    @Override
    public void allEnd(FilterChain.FilterDispatcher dispatcher, Bundle bundle, Context mContext) throws Exception {
        super.allEnd(dispatcher, bundle, mContext);
        // Releases the wake locks and keep-alive taken for the run before subclasses build their
        // result UI.
        WakeLockManager.getInstance(BackupRestoreApplication.getGlobalContext()).releaseWakeLocks();
        Logger.i("AbstractBRUIFilter", "allEnd");
        OplusFreezeUtil.setKeepAlive(BackupRestoreApplication.getGlobalContext(), false);
        ProcessTaskManager.getInstance().removeTasksByType(BackupRestoreApplication.getGlobalContext(), 1);
    }

    @Override
    public void exceptionCaught(FilterChain.FilterDispatcher dispatcher, PluginInfo pluginInfo, Bundle bundle, Context mContext, Throwable throwable) throws Exception {
        super.exceptionCaught(dispatcher, pluginInfo, bundle, mContext, throwable);
        Logger.error("AbstractBRUIFilter", "exceptionCaught:" + pluginInfo + ", " + bundle + ", " + throwable);

        // Reported as a failed plugin only when there is no bundle or the error type is 1; other
        // errors are only logged.
        if (pluginInfo != null && (bundle == null
                || ProgressHelper.getErrorType(bundle) == 1)) {
            Bundle b = new Bundle();
            b.putString("type", pluginInfo.getUniqueID());
            b.putInt("state", 10);
            callback.onPause(b);
        }
    }


    public abstract Bundle buildPluginParams(TransferData taskParams);

    @Override
    public void startTask(TransferData taskParams, AbsPluginProcessor absPluginProcessor) {
        this.processor = absPluginProcessor;
        pluginRunner = processor.getFilterChain();
        List<PluginInfo> list = absPluginProcessor.getPluginList();

        ArrayList<String> types = taskParams.selectTypes;
        ArrayList<String> apps = taskParams.selectedApps;
        selectedPlugins = new HashMap<>();

        for (PluginInfo pluginInfo : list) {
            // Special plugins are never selected, whatever the user chose.
            if (PluginFilter.isSpecialPlugin(pluginInfo)) {
                continue;
            }
            String id = pluginInfo.getUniqueID();
            if (pluginInfo.isParent()) {
                // A parent plugin is selected when its type was chosen and its package is
                // installed; app plugin 16 also gets the subclass's package list.
                if (types != null && types.contains(id)) {
                    if (String.valueOf(16).equals(id)) {
                        pluginInfo.setParams(buildPluginParams(taskParams));
                    }
                    if (PackageManagerCompat.getInstance().isAnyInstalled(pluginInfo.getPackageName())) {
                        selectedPlugins.put(id, pluginInfo);
                    }
                }
                // A non-null bundle from TransferBundles selects the plugin even if its type was
                // not chosen, and replaces the params set above.
                Bundle bundle = TransferBundles.createBundle(pluginInfo, taskParams);
                if (bundle != null) {
                    pluginInfo.setParams(bundle);
                    selectedPlugins.put(id, pluginInfo);
                }
            } else if (apps == null
                    && types != null && types.contains(pluginInfo.getParentID())) {
                String parentPkgName = pluginInfo.getPackageName();
                if (!PackageManagerCompat.getInstance().isAnyInstalled(parentPkgName)) continue;
                selectedPlugins.put(id, pluginInfo);
            }
        }
        if (types != null) {
            for (String type : types) {
                // Every selected type starts as failed, so a type without a plugin keeps the whole
                // run from succeeding.
                pluginSuccess.put(type, false);
            }
        }
        // A value other than -1 means a cloud resume is pending, so processing is deferred until
        // CloudBackupUtil runs it.
        if (CloudBackupUtil.INSTANCE.getPendingResumeType() != -1){
            CloudBackupUtil.runPluginDelay(() -> {
                runProcessorDelayed(absPluginProcessor);
            });
        }else{
            runProcessor(absPluginProcessor);
        }

    }
    private void runProcessorDelayed(AbsPluginProcessor processor) {
        runProcessor(processor);
    }

    public final void runProcessor(AbsPluginProcessor processor) {

        Logger.i("AbstractBRUIFilter", "runProcessor AbstractBRUIFilter");
        // Clears the pending cloud state before processing starts, so a later start does not defer
        // again.
        CloudBackupUtil.reset();
        if(processor != null){
            // brType 0 is backup and 1 is restore; any other value starts nothing.
            if(0 == processor.getBrType()){
                processor.setSelectedPlugins(false, selectedPlugins);
                processor.backup();

            }else if(1 == processor.getBrType()){
                processor.setSelectedPlugins(true, selectedPlugins);
                processor.restore();
            }

        }
    }


    public abstract int state();


    /**
     * Returns a string resource ID for the app plugin's end subtitle.
     */
    public abstract int resultSubtitle(int maxCount, int completedCount);

    public abstract int stateForResult(boolean success);

    public static class PluginResult {
        public String pluginId;
        public int maxCount;
        public int completedCount;
        public String packageName;
    }


    @Override
    public String getFilterName() {
        return "AbstractBRUIFilter";
    }


    @Override
    public TransferCallback getCallback() {
        return this.callback;
    }
}
