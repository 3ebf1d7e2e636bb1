// Stand-in for the platform's internal MMS retrieve transaction and its PDU composer
// (com.android.mms.transaction.RetrieveTransaction / com.google.android.mms.pdu.PduComposer):
// compose() encodes a loaded message into the binary form PduParser reads.
package pdu;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class RetrieveTransaction {
    private final GenericPdu pdu;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public RetrieveTransaction(Context context, GenericPdu pdu) {
        this.pdu = pdu;
    }

    public byte[] compose() {
        out.reset();
        field(PduCodes.MESSAGE_TYPE);
        out.write(pdu.messageType);
        if (pdu.transactionId != null) {
            field(PduCodes.TRANSACTION_ID);
            text(pdu.transactionId);
        }
        field(PduCodes.MMS_VERSION);
        out.write(PduCodes.VERSION_1_2);
        if (pdu.messageId != null) {
            field(PduCodes.MESSAGE_ID);
            text(pdu.messageId);
        }
        field(PduCodes.DATE);
        longInteger(pdu.date);
        if (pdu.from != null) {
            field(PduCodes.FROM);
            text(pdu.from);
        }
        for (String to : pdu.to) {
            field(PduCodes.TO);
            text(to);
        }
        if (pdu.subject != null) {
            field(PduCodes.SUBJECT);
            text(pdu.subject);
        }
        // Content-Type is the last header; the multipart body follows.
        field(PduCodes.CONTENT_TYPE);
        text(pdu.contentType);
        uintVar(pdu.parts.size());
        for (GenericPdu.Part part : pdu.parts) {
            text(part.contentType == null ? "application/octet-stream" : part.contentType);
            text(part.name == null ? "" : part.name);
            byte[] data = part.data == null ? new byte[0] : part.data;
            uintVar(data.length);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private void field(int code) {
        out.write(0x80 | code);
    }

    private void text(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0 && (bytes[0] & 0x80) != 0) {
            out.write(PduCodes.QUOTE);
        }
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private void longInteger(long value) {
        int length = 1;
        while (length < 8 && (value >>> (8 * length)) != 0) {
            length++;
        }
        out.write(length);
        for (int i = length - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    private void uintVar(long value) {
        int groups = 1;
        while (groups < 5 && (value >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int b = (int) (value >>> (7 * i)) & 0x7F;
            out.write(i > 0 ? (b | 0x80) : b);
        }
    }
}
