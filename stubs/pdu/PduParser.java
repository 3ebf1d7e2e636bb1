// Stand-in for the platform's internal MMS PDU parser (com.google.android.mms.pdu.PduParser):
// reads the binary encapsulation RetrieveTransaction.compose writes (the WAP-209 header codes
// used there, then a multipart body) back into a GenericPdu.
package pdu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class PduParser {
    private final ByteArrayInputStream in;

    public PduParser(byte[] pduData, boolean parseContentDisposition) {
        in = new ByteArrayInputStream(pduData == null ? new byte[0] : pduData);
    }

    /** The message, or null when the bytes are not a complete PDU of this form. */
    public GenericPdu parse() {
        try {
            GenericPdu pdu = new GenericPdu();
            boolean sawType = false;
            while (true) {
                int field = in.read();
                if (field < 0) {
                    return null;
                }
                switch (field & 0x7F) {
                    case PduCodes.MESSAGE_TYPE:
                        pdu.messageType = readByte();
                        sawType = true;
                        break;
                    case PduCodes.TRANSACTION_ID:
                        pdu.transactionId = readText();
                        break;
                    case PduCodes.MMS_VERSION:
                        readByte();
                        break;
                    case PduCodes.MESSAGE_ID:
                        pdu.messageId = readText();
                        break;
                    case PduCodes.DATE:
                        pdu.date = readLong();
                        break;
                    case PduCodes.FROM:
                        pdu.from = readText();
                        break;
                    case PduCodes.TO:
                        pdu.to.add(readText());
                        break;
                    case PduCodes.SUBJECT:
                        pdu.subject = readText();
                        break;
                    case PduCodes.CONTENT_TYPE:
                        if (!sawType) {
                            return null;
                        }
                        pdu.contentType = readText();
                        readParts(pdu);
                        return pdu;
                    default:
                        return null;
                }
            }
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private void readParts(GenericPdu pdu) {
        long count = readUintVar();
        for (long i = 0; i < count; i++) {
            String type = readText();
            String name = readText();
            int length = (int) readUintVar();
            byte[] data = new byte[length];
            if (in.read(data, 0, length) != length) {
                throw new IllegalStateException("short part");
            }
            pdu.parts.add(new GenericPdu.Part(type, name.isEmpty() ? null : name, data));
        }
    }

    private int readByte() {
        int b = in.read();
        if (b < 0) {
            throw new IllegalStateException("truncated");
        }
        return b;
    }

    /** Text-string: optional 0x7F quote, bytes up to a 0 byte. */
    private String readText() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b = readByte();
        if (b == PduCodes.QUOTE) {
            b = readByte();
        }
        while (b != 0) {
            out.write(b);
            b = readByte();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Long-integer: a length byte (1..8), then the value big-endian. */
    private long readLong() {
        int length = readByte();
        if (length < 1 || length > 8) {
            throw new IllegalStateException("bad long");
        }
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | readByte();
        }
        return value;
    }

    private long readUintVar() {
        long value = 0;
        int b;
        int n = 0;
        do {
            b = readByte();
            value = (value << 7) | (b & 0x7F);
            if (++n > 5) {
                throw new IllegalStateException("bad uintvar");
            }
        } while ((b & 0x80) != 0);
        return value;
    }
}
