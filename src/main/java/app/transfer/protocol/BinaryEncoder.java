/*
 * Writes outgoing Packet objects in the framing that BinaryDecoder reads: int protocol version,
 * int type, long body length, then the body. Commands (4096) and heartbeats (16384) become one
 * IoBuffer each, and files (8192) become a header buffer from PacketEncoder followed by a
 * FilenameFileRegion that streams the file's channel. All writes share one lock, so the two parts
 * of a file frame are not split by another packet from this encoder. Errors are logged; for files
 * the reason is also recorded on the Packet through setFlags.
 */
package app.transfer.protocol;

import app.clone.filter.DebugFlags;
import android.util.Log;

import com.oplus.melsaren.file.transfer.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;

import app.log.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.file.FilenameFileRegion;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import app.clone.filter.DebugFlags;

public class BinaryEncoder implements ProtocolEncoder {
    /**
     * Shared by every session, since CodecFactory returns this single encoder for all of them.
     */
    public final Object lock = new Object();

    public final void closeQuietly(Channel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                Log.e("BinaryEncoder", "close channel failed", e);
            }
        }
    }

    /**
     * Writes the first 8 header bytes, and the caller adds the long length. Auto-expand lets
     * bodies grow past the initial size.
     */
    public final IoBuffer allocBuffer(Packet message, int type, int len) {
        IoBuffer buffer = IoBuffer.allocate(len, false);
        buffer.setAutoExpand(true);
        buffer.putInt(message.getProtocolVersion());
        buffer.putInt(type);
        return buffer;
    }

    public final IoBuffer encodeCommand(Packet message, int type) {
        IoBuffer buffer = allocBuffer(message, type, 1024);
        // length
        buffer.putLong(0);
        // body
        // PacketCommand command
        PacketCommand command = (PacketCommand) message.getPayload();
        buffer.putInt(command.getCode());
        // args
        putString(buffer, command.getName());
        // flags
        buffer.putInt(command.getFlag());
        //对应具体的客户端连接ID
        buffer.putInt(command.getChannelId());
        //访问尝试次数
        buffer.putInt(command.getRetryCount());
        if (DebugFlags.DEBUG){
            Logger.d("BinaryEncoder", "encode cmd " + command);
        }


        // The length is the total bytes minus the 16-byte header. With args "ab" the body is
        // 4+4+2+4+4+4 = 22, the total is 38, and 22 is stored.
        int message_length = buffer.position();
        buffer.position(8);
        buffer.putLong(message_length - 16);
        // The position is restored to the end before flip so the limit covers the whole frame.
        buffer.position(message_length);
        buffer.flip();
        return buffer;
    }

    /**
     * A fixed 20-byte frame: the 16-byte header with length 4, then the int payload; auto-expand
     * covers the bytes beyond the 16 allocated.
     */
    public final IoBuffer encodeHeartbeat(Packet message, int type) {
        IoBuffer buffer = allocBuffer(message, type, 16);
        // length
        buffer.putLong(4);
        Integer payload = (Integer) message.getPayload();
        buffer.putInt(payload.intValue());
        buffer.flip();
        return buffer;
    }

    /**
     * The channel is stored as a session attribute keyed by the FileInfo, so the open channel
     * stays reachable from the session through that object.
     */
    public final FileChannel openFileChannel(IoSession session, FileInfo fileInfo, File file) throws FileNotFoundException {
        FileChannel channel = new FileInputStream(file).getChannel();
        session.setAttribute(fileInfo, channel);
        return channel;
    }

    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        Packet msg = (Packet) message;
        final int protocolVersion = msg.getProtocolVersion();
        int type = msg.getType();
        IoBuffer buffer;
        switch (type) {
            case 4096:
                try {
                    buffer = encodeCommand(msg, type);
                } catch (Exception e) {
                    Log.e("BinaryEncoder", "encode command failed", e);
                    return;
                }
                synchronized (lock) {
                    out.write(buffer);
                }
                break;

            case 16384:
                if (DebugFlags.VERBOSE) {
                    Log.d("BinaryEncoder", "encode heartbeat");
                }
                try {
                    buffer = encodeHeartbeat(msg, type);
                } catch (Exception e) {
                    Log.e("BinaryEncoder", "encode heartbeat failed", e);
                    return;
                }
                synchronized (lock) {
                    out.write(buffer);
                }
                break;

            case 8192: {
                FileInfo fileInfo = (FileInfo) msg.getPayload();
                File file = fileInfo.getFile();
                String path = file.getAbsolutePath();
                // The flag records why a file frame was dropped: 1 for a missing file, 2 for a
                // channel that could not be opened, 3 for a header that could not be encoded;
                // nothing is written in any of these cases.
                if (!file.exists()) {
                    Log.w("BinaryEncoder", "file not exist, ignore this file: " + path);
                    msg.setFlags(1);
                    return;
                }
                FileChannel channel;
                try {
                    channel = openFileChannel(session, fileInfo, file);
                } catch (Exception e) {
                    Log.w("BinaryEncoder", "encode file info get file channel failed", e);
                    msg.setFlags(2);
                    return;
                }
                long length = channel.size();
                try {
                    buffer = PacketEncoder.encodeToAutoBuffer(protocolVersion, type, fileInfo, length);
                } catch (Exception e) {
                    msg.setFlags(3);
                    Log.w("BinaryEncoder", "encode file info failed", e);
                    buffer = null;
                }
                // The channel is closed here only on failure; on success it stays open for the
                // file region.
                if (buffer == null) {
                    closeQuietly(channel);
                    msg.setFlags(3);
                    return;
                }
                if (DebugFlags.VERBOSE) {
                    Logger.d("BinaryEncoder", "encode file path : " + path + "file length " + length);
                }
                synchronized (lock) {
                    out.write(buffer);
                    // The region covers the channel from offset 0 to the size read above, and it
                    // follows its header inside the same lock.
                    out.write(new FilenameFileRegion(file, channel, 0, length));
                }
                break;
            }

            default:
                Log.w("BinaryEncoder", "encode data type not support " + type);
                break;
        }
    }

    @Override
    public void dispose(IoSession session) throws Exception {

    }

    /**
     * putString是将String放入IoBuffer(前面存放String的大小是Int类型)
     */
    public final void putString(IoBuffer out, String string) {
        // Null and empty strings are both written as length 0, which readString turns back into
        // null.
        if (string != null && string.length() > 0) {
            try {
                byte[] tmp = string.getBytes("UTF-8");
                out.putInt(tmp.length);
                out.put(tmp);
            } catch (Exception e) {
                Log.w("BinaryEncoder", e.getMessage());
            }
        } else {
            out.putInt(0);
        }
    }
}
