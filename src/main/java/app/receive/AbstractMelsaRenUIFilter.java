/*
 * Holds shared state for a transfer filter (transfer data, sending session, handler, title text,
 * back and pause flags, a flag map and a start time) for subclasses to fill and read. onStart only
 * passes to the parent filter. isRunning stays true until the volatile finished flag is set.
 */
package app.receive;

import android.app.Activity;
import android.os.Handler;

import app.filter.BaseFilter;

import com.google.gson.Gson;

import java.util.HashMap;

import melsaren.send.BaseSendProcessor;
import plugin.process.AbsPluginProcessor;
import transfer.TransferCallback;
import transfer.TransferData;

public abstract class AbstractMelsaRenUIFilter extends BaseFilter {
    public final Gson gson = new Gson();

    public TransferData transferData;
    public BaseSendProcessor session;
    public Handler handler;

    public String title;
    public String subtitle;
    public boolean canGoBack;

    /**
     * Volatile so that a write from one thread is seen by isRunning on another without locking.
     */
    public volatile boolean finished;

    /**
     * Holds -1 until some code assigns a start time.
     */
    public volatile long startTime = -1;

    public HashMap<String, Boolean> flags = new HashMap<>();

    public boolean paused = false;

    public AbstractMelsaRenUIFilter(TransferCallback processor) {
        super(processor);
    }

    public void setInteractive(boolean interactive) {
    }

    @Override
    public void onStart(TransferData transferData, AbsPluginProcessor session) {
        super.onStart(transferData, session);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    /**
     * Returns the inverse of the finished flag, so it is true while the filter is still working,
     * not once it has finished.
     */
    @Override
    public boolean isRunning() {
        return !finished;
    }

    @Override
    public String getFilterName() {
        return "AbstractMelsaRenUIFilter";
    }

}
