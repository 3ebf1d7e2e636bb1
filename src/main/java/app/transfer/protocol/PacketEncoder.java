/*
 * Builds the binary header for a file-transfer packet from a FileInfo. Every entry point ends in
 * writeHeader, which writes fixed-width big fields and length-prefixed strings. It then goes back
 * to fill in two long length fields and flips the buffer so it can be read from the start. The
 * entry points differ in the buffer used: a wrap of a caller array, or a fresh auto-expanding one.
 * They also differ in whether the target path is Base64 encoded and whether socket indexes are
 * taken from FileInfo.
 */
package app.transfer.protocol;

import app.json.JsonUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.oplus.melsaren.file.transfer.FileInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

public class PacketEncoder {

    /**
     * Writes the packet header into the given array, optionally Base64 encoding the target path
     */
    public static ByteBuffer encodeToBuffer(int version, int type, FileInfo fileInfo, long offset, byte[] content, boolean needBase64) throws IOException {
        String targetPath = fileInfo.getTargetPath();
        if (needBase64) {
            targetPath = base64Encode(targetPath);
        }
        int source = fileInfo.getSource();
        int flag = fileInfo.getFlag();
        int sendSocketIndex = fileInfo.getSendSocketIndex();
        int indexInSocket = fileInfo.getIndexInSocket();
        Map<String, String> extraInfo = fileInfo.getExtraInfo();

        // The wrapped buffer shares the caller's array and its capacity is the array length. The
        // header therefore overwrites the start of content, and the array must be large enough to
        // hold the whole header.
        IoBuffer contentBuf = IoBuffer.wrap(content);

        writeHeader(version, type, offset, targetPath, source, flag, sendSocketIndex, indexInSocket, extraInfo, contentBuf);

        // After the flip the limit sits at the header's end, so bytes of content beyond the header
        // lie outside the returned ByteBuffer's limit.
        return contentBuf.buf();
    }

    /**
     * Encodes the packet header into a new auto-expanding buffer
     */
    public static IoBuffer encodeToAutoBuffer(int version, int type, FileInfo fileInfo, long offset) throws IOException {
        String targetPath = fileInfo.getTargetPath();
        int source = fileInfo.getSource();
        int flag = fileInfo.getFlag();
        Map<String, String> extraInfo = fileInfo.getExtraInfo();

        // Starts at 256 heap bytes and grows as needed, so any header length fits.
        IoBuffer buf = IoBuffer.allocate(256, false).setAutoExpand(true);

        // This path writes 0 for both socket indexes and never Base64-encodes the path.
        writeHeader(version, type, offset, targetPath, source, flag, 0, 0, extraInfo, buf);

        return buf;
    }

    /**
     * Same as encodeToBuffer without Base64 encoding of the target path
     */
    public static ByteBuffer encode(int version, int type, FileInfo fileInfo, long offset, byte[] content) throws IOException {
        return encodeToBuffer(version, type, fileInfo, offset, content, false);
    }

    /**
     * Writes the packet header; the two length fields are filled in once the header is complete
     */
    public static void writeHeader(int version, int type, long offset,
                                   String targetPath, int source, int flag,
                                   int sendSocketIndex, int indexInSocket,
                                   Map<String, String> extraInfo, IoBuffer buf) {
        buf.putInt(version);
        buf.putInt(type);

        // This first placeholder later receives endPos, the absolute position after the header,
        // counted from the buffer's start.
        int lenOfBodyPos = buf.position();
        //placeholder
        buf.putLong(0L);

        // This second placeholder later receives the header length, counted from this long itself.
        int startPos = buf.position();
        //placeholder
        buf.putLong(0L);

        putString(buf, targetPath);
        buf.putInt(source);
        buf.putLong(offset);

        buf.putInt(flag);
        buf.putInt(sendSocketIndex);
        buf.putInt(indexInSocket);

        // Bit 0x20 alone decides whether the extra-info JSON string is appended, so readers must
        // check the same bit.
        if ((flag & 0x20) == 0x20) {
            String extraInfoJson = JsonUtils.toJson(extraInfo);
            putString(buf, extraInfoJson);
        }

        int endPos = buf.position();

        // Example: for an empty path, no 0x20 bit and a start at position 0, startPos is 16 and
        // endPos is 52, so this length is 36 and the first long holds 52. A 3-byte path adds 3 to
        // both values.
        int lenOfHeader = endPos - startPos;

        //set the real length
        buf.position(startPos);
        buf.putLong(lenOfHeader);

        //pos set back
        buf.position(lenOfBodyPos);
        buf.putLong(endPos);

        buf.position(endPos);
        // The flip sets the limit to endPos and the position to 0, leaving the header ready to be
        // read or sent.
        buf.flip();
    }

    public static void putString(IoBuffer buf, String value) {
        // A null or empty value writes just a zero length, so readers cannot tell null from empty.
        // Otherwise the value is written as an int byte count followed by its UTF-8 bytes.
        if (!TextUtils.isEmpty(value)) {
            try {
                byte[] bytes = value.getBytes((StandardCharsets.UTF_8));
                buf.putInt(bytes.length);
                buf.put(bytes);
            } catch (Exception e) {
                Log.w("EncodeUtils", e.getMessage());
            }
        } else {
            buf.putInt(0);
        }
    }

    public static String base64Encode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
