package queue;

import java.util.Collection;
import java.util.Iterator;

import app.log.Logger;

/**
 * Logs what is still waiting in a send queue.
 */
public final class QueueUtils {
    private static final String TAG = "QueueUtils";

    private QueueUtils() {
    }

    /**
     * Logs the queue's size and at most its first max entries.
     */
    public static void dump(Collection<?> queue, int max, String name) {
        if (queue == null) {
            return;
        }
        Logger.i(TAG, name + " size: " + queue.size());
        Iterator<?> iterator = queue.iterator();
        for (int i = 0; i < max && iterator.hasNext(); i++) {
            Logger.i(TAG, name + "[" + i + "] " + iterator.next());
        }
    }
}
