/*
 * Implements Apache MINA's KeepAliveMessageFactory with Packet objects of type 16384. Requests
 * carry the Integer payload 1 and responses carry 2. Every method first checks the session's
 * "keep_alive" attribute. When that attribute is not Boolean true, no request or response is
 * produced and no message is treated as a keep-alive.
 */
package app.transfer.protocol;

import app.clone.filter.DebugFlags;
import android.util.Log;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import app.clone.filter.DebugFlags;

public class KeepAliveFactory implements KeepAliveMessageFactory {

    /**
     * Matches only a Packet whose type is 16384 and whose payload is an Integer equal to mode.
     * Example: Packet(16384, 1) matches mode 1 but not mode 2, and Packet(16384, "1") matches
     * neither, since a String payload fails the instanceof check.
     */
    public final boolean isAliveMessage(Object message, int mode) {
        if (message instanceof Packet) {
            Packet packet = (Packet) message;
            if (packet.getType() == 16384) {
                Object payload = packet.getPayload();
                if (payload instanceof Integer) {
                    if (((Integer) payload).intValue() == mode) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final Boolean isKeepAliveEnabled(IoSession session) {
        Object keepAlive = session.getAttribute("keep_alive");
        // A missing attribute or one of any other type counts as disabled, so keep-alive is off
        // unless something stores Boolean true under "keep_alive".
        if (keepAlive == null || !(keepAlive instanceof Boolean)) {
            return false;
        }
        return (boolean)keepAlive;
    }

    @Override
    public Object getRequest(IoSession session) {
        if (!isKeepAliveEnabled(session)) {
            return null;
        }
        if (DebugFlags.enabled) {
            Log.d("KeepAliveFactory", "getRequest");
        }
        // Payload 1 marks a request, which isRequest recognizes by calling isAliveMessage with
        // mode 1.
        return new Packet(16384, 1);
    }

    @Override
    public Object getResponse(IoSession session, Object request) {
        if (!isKeepAliveEnabled(session)) {
            return null;
        }
        if (DebugFlags.enabled) {
            Log.d("KeepAliveFactory", "getResponse");
        }
        // Payload 2 marks a response, which isResponse recognizes by calling isAliveMessage with
        // mode 2.
        return new Packet(16384, 2);
    }

    @Override
    public boolean isRequest(IoSession session, Object message) {
        if (!isKeepAliveEnabled(session)) {
            return false;
        }
        boolean isAliveMsg = isAliveMessage(message, 1);
        if (DebugFlags.enabled && isAliveMsg) {
            Log.d("KeepAliveFactory", "isRequest is aliveMsg");
        }
        return isAliveMsg;
    }

    @Override
    public boolean isResponse(IoSession session, Object message) {
        if (!isKeepAliveEnabled(session)) {
            return false;
        }
        boolean isAliveMsg = isAliveMessage(message, 2);
        if (DebugFlags.enabled && isAliveMsg) {
            Log.d("KeepAliveFactory", "isResponse is aliveMsg");
        }
        return isAliveMsg;
    }
}
