/*
 * Handler that holds its target through a WeakReference. Messages that arrive after the target has
 * been collected are dropped. Otherwise onMessage gets the message and the live target, then the
 * base handleMessage runs.
 */
package app.backup.util2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its target through a weak reference to avoid leaking it.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    public WeakReference<T> target;

    public WeakReferenceHandler(T target) {
        this.target = new WeakReference<>(target);
    }

    public WeakReferenceHandler(T target, Looper looper) {
        super(looper);
        this.target = new WeakReference<>(target);
    }

    public abstract void onMessage(Message msg, T target);

    @Override
    public void handleMessage(final Message msg) {
        // Reads the reference once per message so the target cannot be collected between the check
        // and onMessage.
        T t = target.get();
        if (t == null) {
            return;
        }
        onMessage(msg, t);
        super.handleMessage(msg);
    }
}
