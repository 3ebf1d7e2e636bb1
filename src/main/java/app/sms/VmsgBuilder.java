/*
 * Assembles one SMS record as VMSG text: a VCARD block holding the address as TEL, then a VBODY
 * block holding box, read, seen, SIM, locked, date and subject. Every line ends in CRLF, and the
 * blocks open and close in strict nesting order.
 */
package app.sms;

/**
 * Build VMSG message
 */
public class VmsgBuilder {

    /**
     * Arguments are appended unchanged, with no escaping or encoding of their own; a null argument
     * appears as "null". No message body line is written, only the subject.
     */
    public static String buildVmsg(String date, String read, String box, String simId,
       String locked, String address, String subject, String seen) {

        final StringBuilder builder = new StringBuilder();
        builder.append("BEGIN:VMSG\r\n");
        builder.append("VERSION:1.1\r\n");
        builder.append("BEGIN:VCARD\r\n");
        builder.append("TEL:");
        builder.append(address);
        builder.append("\r\n");
        builder.append("END:VCARD\r\n");
        builder.append("BEGIN:VBODY\r\n");
        builder.append("X-BOX:");
        builder.append(box);
        builder.append("\r\n");
        builder.append("X-READ:");
        builder.append(read);
        builder.append("\r\n");
        builder.append("X-SEEN:");
        builder.append(seen);
        builder.append("\r\n");
        builder.append("X-SIMID:");
        builder.append(simId);
        builder.append("\r\n");
        builder.append("X-LOCKED:");
        builder.append(locked);
        builder.append("\r\n");
        builder.append("X-TYPE:SMS\r\n");
        builder.append("Date:");
        builder.append(date).append("\r\n");
        builder.append("Subject;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
        builder.append(subject);
        builder.append("\r\n");
        builder.append("END:VBODY\r\n");
        builder.append("END:VMSG\r\n");
        return builder.toString();
    }
}
