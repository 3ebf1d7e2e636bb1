/*
 * Turns the Mina byte stream into Packet objects. Each frame is a 16-byte header (int protocol
 * version, int type, long body length) followed by a body. A DecodeState per session keeps the
 * parsed header between calls, so a frame split across reads resumes at the body. Type 4096 bodies
 * become a PacketCommand, type 16384 bodies become a heartbeat int, and any other type throws
 * DataLostException; after each complete frame the state is removed so the next call starts with a
 * header.
 */
package app.transfer.protocol;

import app.clone.filter.DebugFlags;
import android.util.Log;

import com.oplus.melsaren.file.transfer.DataLostException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;

import app.log.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import app.clone.filter.DebugFlags;

public class BinaryDecoder extends CumulativeProtocolDecoder {

    /**
     * Each decoder instance has its own key; the session attribute under it holds the state of a
     * frame that is only partly read.
     */
    public final AttributeKey stateKey = new AttributeKey(getClass(), "CACHEPKG");

    /**
     * The first call for a session creates a fresh state, which expects a header.
     */
    public final DecodeState getState(IoSession session) {
        if (session.getAttribute(stateKey) != null) {
            return (DecodeState) session.getAttribute(stateKey);
        }
        DecodeState state = new DecodeState();
        session.setAttribute(stateKey, state);
        return state;
    }

    /**
     * readString是从buffer中读取字符串(前面String的大小是用Int来存放的)
     */
    public final String readString(IoBuffer in, DecodeState state) {
        // A length of 0 or less yields null, which matches putString writing 0 for a null or empty
        // string; a length beyond the remaining bytes throws before anything is allocated.
        int len = in.getInt();
        if (len > 0) {
            if (len > in.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] tmp = new byte[len];
            in.get(tmp);
            try {
                return new String(tmp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.w("BinaryDecoder", "getString UnsupportedEncodingException :" + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public final int readInt(IoBuffer in, DecodeState state) {
        return in.getInt();
    }

    /**
     * Returning false makes CumulativeProtocolDecoder keep the unread bytes and call again when
     * more arrive; returning true makes it call again at once for any further frame already in the
     * buffer.
     */
    @Override
    public boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        DecodeState state = getState(session);
        if (state.headerPending) {
            return decodeHeader(session, in, out, state);
        } else {
            return decodeBody(session, in, out, state);
        }
    }

    public final boolean decodeHeader(IoSession session, IoBuffer in, ProtocolDecoderOutput out, DecodeState state) throws Exception {
        // With fewer than 16 bytes nothing is consumed, so the header is read again on a later
        // call.
        if (in.remaining() < 16) {
            return false;
        }
        if (DebugFlags.VERBOSE) {
            Logger.d("BinaryDecoder", "watingForHeader buffer " + in.toString());
        }
        int protocolVersion = in.getInt();
        int type = in.getInt();
        long bodyLength = in.getLong();

        // The first header int is kept in sessionId and passed on as the packet's protocol
        // version.
        state.sessionId = protocolVersion;
        state.dataType = type;
        state.bodyLength = bodyLength;
        // Marked as read before the body is checked, so if the body is still incomplete the next
        // call goes straight to decodeBody.
        state.headerPending = false;
        return decodeBody(session, in, out, state);
    }

    public final boolean decodeBody(IoSession session, IoBuffer in, ProtocolDecoderOutput out, DecodeState state) throws Exception {
        int protocolVersion = state.sessionId;
        int dataType = state.dataType;
        switch (dataType) {
            case 4096: {
                // The whole declared body must be buffered; otherwise false keeps both the state
                // and the bytes for a later call.
                if (in.remaining() >= state.bodyLength) {
                    int start = in.position();
                    int code = readInt(in, state);
                    String args = readString(in, state);
                    int flag = readInt(in, state);
                    PacketCommand command = new PacketCommand(code, args, flag);
                    try {
                        // Older peers end the body after the flag. With args "ab", the old body is
                        // 4+4+2+4 = 14 bytes and the new one 22. If fewer than 8 declared bytes
                        // are left for channel id and retry count, the command is emitted without
                        // them.
                        if (in.position() - start + 8 > state.bodyLength) {
                            throw new BufferUnderflowException();
                        }
                        int statusFlag = readInt(in, state);
                        int retryCount = readInt(in, state);
                        command.setChannelId(statusFlag);
                        command.setRetryCount(retryCount);
                    }catch (BufferUnderflowException bufferException){
                        //这是为了处理老版本
                        Log.e("BinaryDecoder", "old version command: " + command);
                    }
                    out.write(new Packet(protocolVersion, dataType, command));
                    // The state is dropped after every complete frame so the next doDecode reads a
                    // new header.
                    clearState(session);
                    return true;
                }
                break;
            }
            case 16384: {
                if (in.remaining() >= state.bodyLength) {
                    int value = readInt(in, state);
                    out.write(new Packet(protocolVersion, dataType, value));
                    clearState(session);
                    return true;
                }
                break;
            }
            default: {

                // Any unknown type stops decoding with DataLostException.
                DataLostException e = new DataLostException("No this data type!");
                Log.e("BinaryDecoder", "No this data type, type : " + dataType);
                throw e;
            }
        }
        return false;
    }

    public void clearState(IoSession session) throws IOException {
        session.removeAttribute(stateKey);
    }

    public static class DecodeState {

        /**
         * Starts true so a new state always begins by reading a header.
         */
        public boolean headerPending = true;
        public int sessionId;
        public int dataType;
        public long bodyLength;

    }

}
