/*
 * Holds sent commands that await a reply and hands each one to a ResendListener once its delay
 * runs out. addToWaitQueue stores a command with a due time, and removeFromWaitQueue drops it when
 * answered. A worker thread started by start blocks on the DelayQueue and passes each expired
 * entry to the listener. destroy stops the loop by setting a flag and interrupting the thread.
 */
package app.melsaren;

import com.oplus.melsaren.msg.CommandMessage;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicInteger;

import app.log.Logger;

public class MessageResendChecker {

    /**
     * volatile so the worker thread sees the write from destroy without locking.
     */
    public volatile boolean mDestroyed = false;
    public ResendListener mListener;
    public Thread mThread;
    public DelayQueue<DelayedMessage> mQueue = new DelayQueue<>();
    /**
     * Gives each queued message a distinct increasing id, starting at 1.
     */
    public AtomicInteger mSequence = new AtomicInteger();

    public MessageResendChecker() {

    }

    public int getQueueSize() {
        return mQueue.size();
    }

    public void start() {
        Logger.a("MessageResendChecker", "start");
        mThread = new Thread(new ResendLoop());
        mThread.start();
    }

    public synchronized void destroy() {
        Logger.a("MessageResendChecker", "destroy");
        mDestroyed = true;
        if (mThread != null && !mThread.isInterrupted()) {
            mThread.interrupt();
        }
        mListener = null;
    }

    /**
     * Two commands match when their command values are == and their argument strings are equal.
     */
    public boolean containsMessage(CommandMessage commandMessage) {
        for (DelayedMessage message : mQueue) {
            if (message.getCommandMessage().getCommand() == commandMessage.getCommand()
                    && message.getCommandMessage().getArgsString().equals(commandMessage.getArgsString())) {
                return true;
            }
        }
        return false;
    }

    public void addToWaitQueue(CommandMessage commandMessage, int ms) {
        // Duplicates are ignored, so re-adding a waiting command does not reset its timer.
        if (containsMessage(commandMessage)) {
            Logger.a("MessageResendChecker", "addToResendWaitQueue , already in queue , return. ");
            return;
        }
        int id = mSequence.incrementAndGet();
        // E.g. ms=3000 makes the entry due three seconds from now on the elapsed-realtime clock.
        DelayedMessage msg = new DelayedMessage(id, commandMessage, ms);

        mQueue.offer(msg);
        Logger.d("MessageResendChecker", "addToResendWaitQueue : " + commandMessage + ", Size:" + mQueue.size());
    }

    public void removeFromWaitQueue(CommandMessage command) {
        if (command == null) {
            return;
        }
        DelayedMessage removed = null;
        // Removes only the first match; a command not in the queue is a no-op.
        for (DelayedMessage message : mQueue) {
            if (message.getCommandMessage().getCommand() == command.getCommand()
                    && message.getCommandMessage().getArgsString().equals(command.getArgsString())) {
                removed = message;
                break;
            }
        }
        if (removed != null) {
            mQueue.remove(removed);
            Logger.d("MessageResendChecker", "remove wait message success :" + removed + ", size:" + mQueue.size());
        }
    }

    public void setListener(ResendListener listener) {
        mListener = listener;
    }

    public interface ResendListener {
        void onResend(DelayedMessage delayedMessage);
    }

    public class ResendLoop implements Runnable {
        @Override
        public void run() {
            while (!mDestroyed) {
                try {
                    // take blocks until the earliest entry is due and removes it, so each entry
                    // reaches the listener at most once. An interrupt from destroy lands in the
                    // catch, after which the loop sees mDestroyed and exits.
                    DelayedMessage shouldResend = mQueue.take();
                    Logger.a("MessageResendChecker", "MessageResendChecker running, shouldResend:" + shouldResend + " ," +
                            "remain:" + mQueue.size());
                    if (mListener != null && shouldResend != null) {
                        mListener.onResend(shouldResend);
                    }
                } catch (Exception e) {
                    Logger.a("MessageResendChecker", "MessageResendChecker running, exception:" + e);
                }
            }
        }
    }
}
