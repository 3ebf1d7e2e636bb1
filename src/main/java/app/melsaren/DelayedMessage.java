/*
 * Pairs a CommandMessage with an absolute due time on the elapsed-realtime clock so it can sit in
 * a DelayQueue. The queue orders entries by compareTo and releases one once getDelay reaches zero
 * or below.
 */
package app.melsaren;

import android.os.SystemClock;

import com.oplus.melsaren.msg.CommandMessage;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DelayedMessage implements Delayed {

    public int mId;
    public CommandMessage mCommandMessage;
    public long mExecuteTime;

    public DelayedMessage(int id, CommandMessage commandMessage, long after) {
        mId = id;
        mCommandMessage = commandMessage;
        // after is in milliseconds; e.g. after=2000 at elapsedRealtime 10000 gives mExecuteTime
        // 12000.
        mExecuteTime = TimeUnit.MILLISECONDS.convert(after, TimeUnit.MILLISECONDS) + SystemClock.elapsedRealtime();
    }

    public CommandMessage getCommandMessage() {
        return mCommandMessage;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Goes negative once the due time has passed, which is what lets DelayQueue.take hand the
        // message out.
        return unit.convert(mExecuteTime - SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        DelayedMessage target = (DelayedMessage) o;
        if (this.mExecuteTime > target.mExecuteTime) {
            return 1;
        } else if (this.mExecuteTime < target.mExecuteTime) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "CheckMessageDelay{" +
                "mId=" + mId +
                ", mCommandMessage=" + mCommandMessage +
                ", mExecuteTime=" + mExecuteTime +
                '}';
    }
}
