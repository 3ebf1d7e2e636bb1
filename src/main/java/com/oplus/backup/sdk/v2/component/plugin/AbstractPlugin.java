package com.oplus.backup.sdk.v2.component.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.event.Event;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The part a backup plugin and a restore plugin share: the steps the host drives (create,
 * prepare, preview, pause, continue, cancel, destroy) and the host's services it may ask for.
 */
public abstract class AbstractPlugin {
    private Context mContext;
    private IPluginHandler mPluginHandler;
    private BREngineConfig mBREngineConfig;
    private final List<ParcelFileDescriptor> mOpenedDescriptors = Collections.synchronizedList(new ArrayList<>());

    public void onCreate(Context context, IPluginHandler handler, BREngineConfig config) {
        this.mContext = context;
        this.mPluginHandler = handler;
        this.mBREngineConfig = config;
    }

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract Bundle onPreview(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);

    /** An event the host sent this plugin. */
    public void onHandleEvent(Event event) {
    }

    public Context getContext() {
        return mContext;
    }

    public IPluginHandler getPluginHandler() {
        return mPluginHandler;
    }

    public BREngineConfig getBREngineConfig() {
        return mBREngineConfig;
    }

    /** Has the host open a file (created, read-write, truncated) and returns its descriptor. */
    public FileDescriptor getFileDescriptor(String path) {
        return getFileDescriptor(path, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    public FileDescriptor getFileDescriptor(String path, int mode) {
        Intent request = new Intent("get_file_descriptor");
        request.putExtra("file_path", path);
        request.putExtra("file_flag", mode);
        request.putExtra("is_async", false);
        Intent answer = mPluginHandler == null ? null : mPluginHandler.requestHost(request);
        ParcelFileDescriptor pfd = answer == null ? null : answer.getParcelableExtra("file_descriptor");
        if (pfd != null) {
            mOpenedDescriptors.add(pfd);
        }
        return pfd == null ? null : pfd.getFileDescriptor();
    }
}
