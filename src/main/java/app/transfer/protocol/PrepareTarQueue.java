package app.transfer.protocol;

import java.util.concurrent.ConcurrentLinkedDeque;

import queue.QueueUtils;

/**
 * The small files waiting to be packed into tar files before they are sent. The tar task takes
 * them one by one; asked to wait, it waits a while for the sender to put the next one.
 */
public class PrepareTarQueue {
    private static final long WAIT_MILLIS = 500L;

    private final ConcurrentLinkedDeque<Packet> queue = new ConcurrentLinkedDeque<>();
    private final Object lock = new Object();

    public void offer(Packet packet) {
        queue.offer(packet);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public Packet poll() {
        return queue.poll();
    }

    /** The next packet, or null when none is waiting. */
    public Packet take() {
        return queue.poll();
    }

    /** The next packet, waiting up to half a second for one; null if none came. */
    public Packet forceTake() {
        Packet packet = queue.poll();
        if (packet == null) {
            synchronized (lock) {
                try {
                    lock.wait(WAIT_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            packet = queue.poll();
        }
        return packet;
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }

    public void dump(int max) {
        QueueUtils.dump(queue, max, "PrepareTarQueue");
    }
}
