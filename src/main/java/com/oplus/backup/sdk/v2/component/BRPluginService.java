package com.oplus.backup.sdk.v2.component;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.common.utils.BRLog;
import com.oplus.backup.sdk.v2.component.plugin.AbstractPlugin;
import com.oplus.backup.sdk.v2.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.v2.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.v2.event.Event;
import com.oplus.backup.sdk.v2.event.EventFactory;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The plugin side of the host's Messenger protocol (BRPluginProxy). The host sends, with the
 * arguments under "args": 0 create ("config", "params", "plugins", "br_type"), 1 invoke a plugin
 * method ("method"), 2 an intent (an answer to a request of the plugin, or an event), 6 prepare,
 * 7 backup, 8 restore, 13 preview, 12 end, and 9/10/11 pause/continue/cancel. Steps the host
 * waits for (arg1 = 1) are answered with the same what and the result under "return"; the plugin
 * sends 2 (a request, the intent under "args"), 3 (progress) and 4 (error).
 *
 * A subclass picks its plugin among the configs the host offers ({@link #onLoad}); the config
 * names the plugin class for backup and for restore.
 */
public abstract class BRPluginService extends Service {
    private static final String TAG = "BRPluginService";
    private static final long REQUEST_TIMEOUT_SECONDS = 60;

    private HandlerThread mReceiveThread;
    private Messenger mMessenger;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private volatile Messenger mHost;
    private volatile AbstractPlugin mPlugin;
    private final Object mRequestLock = new Object();
    private volatile String mWaitingAction;
    private volatile LinkedBlockingQueue<Intent> mAnswer;

    /** Returns the config of this service's plugin among those the host offers, or null. */
    public abstract BRPluginConfig onLoad(BRPluginConfig[] configs, int brType);

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiveThread = new HandlerThread(getClass().getSimpleName());
        mReceiveThread.start();
        mMessenger = new Messenger(new ReceiveHandler(mReceiveThread.getLooper()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        mWorker.shutdownNow();
        mReceiveThread.quitSafely();
        super.onDestroy();
    }

    private final class ReceiveHandler extends Handler {
        ReceiveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.replyTo != null) {
                mHost = msg.replyTo;
            }
            Bundle data = msg.obj instanceof Bundle ? (Bundle) msg.obj : new Bundle();
            data.setClassLoader(getClassLoader());
            final int what = msg.what;
            final boolean waited = msg.arg1 == 1;
            final Bundle args = data.getBundle("args") == null ? new Bundle() : data.getBundle("args");
            args.setClassLoader(getClassLoader());
            AbstractPlugin plugin = mPlugin;
            switch (what) {
                case 2:
                    onIntent((Intent) args.getParcelable("intent"));
                    return;
                case 9:
                    if (plugin != null) {
                        plugin.onPause(args);
                    }
                    return;
                case 10:
                    if (plugin != null) {
                        plugin.onContinue(args);
                    }
                    return;
                case 11:
                    if (plugin != null) {
                        plugin.onCancel(args);
                    }
                    return;
                default:
                    final String method = data.getString("method");
                    mWorker.execute(() -> {
                        Bundle result = null;
                        try {
                            result = runStep(what, method, args);
                        } catch (Exception e) {
                            BRLog.e(TAG, "step " + what + " failed: " + e);
                            result = new Bundle();
                            result.putString("error_message", String.valueOf(e));
                        }
                        if (waited) {
                            Bundle reply = new Bundle();
                            reply.putBundle("return", result);
                            send(what, reply);
                        }
                    });
            }
        }
    }

    private Bundle runStep(int what, String method, Bundle args) throws Exception {
        AbstractPlugin plugin = mPlugin;
        switch (what) {
            case 0:
                return create(args);
            case 1:
                return invoke(plugin, method, args);
            case 6:
                return plugin.onPrepare(args);
            case 7:
                ((BackupPlugin) plugin).onBackup(args);
                return new Bundle();
            case 8:
                ((RestorePlugin) plugin).onRestore(args);
                return new Bundle();
            case 13:
                return plugin.onPreview(args);
            case 12:
                Bundle end = plugin == null ? new Bundle() : plugin.onDestroy(args);
                mPlugin = null;
                return end;
            default:
                BRLog.w(TAG, "unknown step " + what);
                return new Bundle();
        }
    }

    private Bundle create(Bundle args) throws Exception {
        Parcelable[] offered = args.getParcelableArray("plugins");
        BRPluginConfig[] configs = new BRPluginConfig[offered == null ? 0 : offered.length];
        for (int i = 0; i < configs.length; i++) {
            configs[i] = new BRPluginConfig((Bundle) offered[i]);
        }
        int brType = args.getInt("br_type", 0);
        BRPluginConfig config = onLoad(configs, brType);
        if (config == null) {
            BRLog.e(TAG, "no plugin config for " + getClass().getName());
            return null;
        }
        String className = brType == 1 ? config.getRestoreClassName() : config.getBackupClassName();
        AbstractPlugin plugin = (AbstractPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        BREngineConfig engineConfig = BREngineConfig.fromBundle(args.getBundle("config"));
        BRLog.setLogLevel(engineConfig.getLogLevel());
        plugin.onCreate(this, new PluginHandler(), engineConfig);
        mPlugin = plugin;
        Bundle result = new Bundle();
        result.putString("backupFolder", config.getBackupFolder());
        return result;
    }

    private Bundle invoke(AbstractPlugin plugin, String method, Bundle args) throws Exception {
        if (plugin == null || method == null) {
            return null;
        }
        Method m = plugin.getClass().getMethod(method, Bundle.class);
        return (Bundle) m.invoke(plugin, args);
    }

    private void onIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        LinkedBlockingQueue<Intent> answer = mAnswer;
        if (answer != null && intent.getAction() != null && intent.getAction().equals(mWaitingAction)) {
            answer.offer(intent);
            return;
        }
        Event event = EventFactory.createEvent(intent);
        AbstractPlugin plugin = mPlugin;
        if (event != null && plugin != null) {
            plugin.onHandleEvent(event);
        }
    }

    private void send(int what, Bundle obj) {
        Messenger host = mHost;
        if (host == null) {
            BRLog.w(TAG, "no host to send " + what);
            return;
        }
        try {
            host.send(Message.obtain(null, what, 0, 0, obj));
        } catch (RemoteException e) {
            BRLog.e(TAG, "send " + what + " failed: " + e);
        }
    }

    private final class PluginHandler implements IPluginHandler {
        @Override
        public void updateProgress(Bundle progress) {
            Bundle obj = new Bundle();
            obj.putBundle("args", progress);
            send(3, obj);
        }

        @Override
        public void error(Bundle error) {
            Bundle obj = new Bundle();
            obj.putBundle("args", error);
            send(4, obj);
        }

        @Override
        public Intent requestHost(Intent request) {
            synchronized (mRequestLock) {
                LinkedBlockingQueue<Intent> answer = new LinkedBlockingQueue<>();
                mWaitingAction = request.getAction();
                mAnswer = answer;
                try {
                    Bundle obj = new Bundle();
                    obj.putParcelable("args", request);
                    Messenger host = mHost;
                    if (host == null) {
                        return null;
                    }
                    host.send(Message.obtain(null, 2, request.getBooleanExtra("is_async", true) ? 0 : 1, 0, obj));
                    return answer.poll(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                } catch (RemoteException | InterruptedException e) {
                    BRLog.e(TAG, "requestHost " + request.getAction() + " failed: " + e);
                    return null;
                } finally {
                    mAnswer = null;
                    mWaitingAction = null;
                }
            }
        }
    }
}
