/*
 * Named, class-typed keys for storing per-session values on an Apache MINA IoSession: a file
 * channel, the FileInfo, a written byte count and an integer data type.
 */
package app.transfer.protocol;

import com.oplus.melsaren.file.transfer.FileInfo;

import java.nio.channels.Channel;

import org.apache.mina.core.session.AttributeKey;

public class AttributeKeys {
    public static final AttributeKey fileChannelKey = new AttributeKey(Channel.class, "fileChannel");
    public static final AttributeKey fileInfoKey = new AttributeKey(FileInfo.class, "fileInfo");
    public static final AttributeKey writtenSizeKey = new AttributeKey(Long.class, "writtenSize");
    public static final AttributeKey dataTypeKey = new AttributeKey(Integer.class, "dataType");
}
