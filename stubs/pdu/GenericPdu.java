// Stand-in for the platform's internal MMS PDU model (com.google.android.mms.pdu.GenericPdu and
// its retrieve-conf form), which no served library carries: the header values of one message,
// its addresses and its body parts.
package pdu;

import java.util.ArrayList;
import java.util.List;

public class GenericPdu {
    /** X-Mms-Message-Type m-retrieve-conf. */
    public static final int MESSAGE_TYPE_RETRIEVE_CONF = 0x84;

    public int messageType = MESSAGE_TYPE_RETRIEVE_CONF;
    public String transactionId;
    public String messageId;
    /** Seconds since the epoch, as the MMS provider stores it. */
    public long date;
    public String subject;
    public String contentType = "application/vnd.wap.multipart.related";
    public String from;
    public final List<String> to = new ArrayList<>();
    public final List<Part> parts = new ArrayList<>();

    /** One body part: its content type, optional name and bytes. */
    public static class Part {
        public String contentType;
        public String name;
        public byte[] data;

        public Part(String contentType, String name, byte[] data) {
            this.contentType = contentType;
            this.name = name;
            this.data = data;
        }
    }
}
