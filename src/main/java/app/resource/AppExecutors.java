/*
 * Holds three executors for disk work, network work and main-thread callbacks, shared through a
 * lazily created singleton. The default constructor runs disk tasks one at a time on a single
 * thread and network tasks on up to three pooled threads. Main-thread tasks are posted to a
 * Handler on the main Looper.
 */
package app.resource;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    /**
     * The volatile field plus the second null check inside the lock mean that racing threads
     * create exactly one instance, and no lock is taken once it exists.
     */
    public static volatile AppExecutors instance;

    public final Executor diskIO;

    public final Executor networkIO;

    public final Executor mainThread;

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    /**
     * Lets callers supply their own executors; instances built this way are separate from the
     * singleton.
     */
    public AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    public Executor getNetworkIO() {
        return networkIO;
    }

    public static class MainThreadExecutor implements Executor {
        // 简单的创建一个主线程的Handle
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable runnable) {
            // post queues the runnable, so it runs later on the main thread even when execute is
            // called from that thread.
            handler.post(runnable);
        }
    }
}
