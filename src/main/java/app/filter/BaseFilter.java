package app.filter;

import android.app.Activity;

import plugin.process.AbsPluginProcessor;
import transfer.TransferCallback;
import transfer.TransferData;

/**
 * A filter that passes every event on unchanged; the UI filters extend it and report to their
 * {@link TransferCallback}.
 */
public class BaseFilter implements Filter {

    public TransferCallback callback;
    public TransferCallback transferCallback;

    public BaseFilter() {
    }

    public BaseFilter(TransferCallback callback) {
        this.callback = callback;
        this.transferCallback = callback;
    }

    public String getFilterName() {
        return getClass().getName();
    }

    public String getName() {
        return getFilterName();
    }

    public String getKey() {
        return getFilterName();
    }

    public TransferCallback getCallback() {
        return callback;
    }

    public TransferCallback getProcessor() {
        return callback;
    }

    public TransferCallback getHandler() {
        return callback;
    }

    public boolean isRunning() {
        return false;
    }

    /** Starts the task of this filter: selects the plugins of the data and runs the processor. */
    public void process(TransferData data, AbsPluginProcessor processor) {
        startTask(data, processor);
    }

    public void startTask(TransferData data, AbsPluginProcessor processor) {
        onStart(data, processor);
    }

    public void onStart(TransferData data, AbsPluginProcessor processor) {
        onInit(data, processor);
    }

    public void onInit(TransferData data, AbsPluginProcessor processor) {
    }

    /** The screen of this filter is gone. */
    public void sendTarFiles(Activity activity) {
        onActivityCreated(activity);
    }

    public void onActivityCreated(Activity activity) {
        onActivityDestroy(activity);
    }

    public void onActivityDestroy(Activity activity) {
    }
}
