package com.oplus.backuprestore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger;

/**
 * Media (SD card / OTG storage) mount receiver, registered once by BackupRestoreApplication. It
 * passes every mount or removal, with the storage path, to the listeners the screens register.
 */
public class SDCardReceiver extends BroadcastReceiver {
    private static final String TAG = "SDCardReceiver";
    private static final SDCardReceiver INSTANCE = new SDCardReceiver();

    private final CopyOnWriteArrayList<SdCardStatusListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Told whether storage was mounted (true) or removed (false), and its path.
     */
    public interface SdCardStatusListener {
        void onStatusChanged(boolean mount, String path);
    }

    public interface SDCardStatusChangedListener extends SdCardStatusListener {
    }

    public static SDCardReceiver getReceiver() {
        return INSTANCE;
    }

    public static SDCardReceiver getInstance() {
        return INSTANCE;
    }

    public void register(SdCardStatusListener listener) {
        if (listener != null) {
            mListeners.addIfAbsent(listener);
        }
    }

    public void unregister(SdCardStatusListener listener) {
        mListeners.remove(listener);
    }

    public void registerListener(SdCardStatusListener listener) {
        register(listener);
    }

    public void unregisterListener(SdCardStatusListener listener) {
        unregister(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        String path = (data != null && data.getPath() != null) ? data.getPath() : "";
        boolean mount = Intent.ACTION_MEDIA_MOUNTED.equals(action);
        Logger.i(TAG, "onReceive action:" + action + " path:" + path);
        for (SdCardStatusListener listener : mListeners) {
            listener.onStatusChanged(mount, path);
        }
    }
}
