/*
 * Handler base that holds its target only through a weak reference, so queued messages do not keep
 * the target alive.
 */
package com.oplus.backup.sdk.v2.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class StaticHandler<T> extends Handler {

    private static final String TAG = "MyStaticHandler";

    public WeakReference<T> mRef;

    public StaticHandler(T t) {
        mRef = new WeakReference<>(t);
    }

    public StaticHandler(T t, Looper looper) {
        super(looper);
        mRef = new WeakReference<>(t);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = mRef.get();
        // Once the target is collected, messages are dropped with a warning and never reach the
        // subclass.
        if (t == null) {
            BRLog.w(TAG, "mRef.get is null.");
            return;
        }
        handleMessage(msg, t);
        super.handleMessage(msg);
    }

    public abstract void handleMessage(Message msg, T t);
}
