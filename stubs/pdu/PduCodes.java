// Part of the MMS PDU stand-in (see PduParser): the WAP-209 header field codes and markers the
// composer and parser share.
package pdu;

final class PduCodes {
    static final int CONTENT_TYPE = 0x04;
    static final int DATE = 0x05;
    static final int FROM = 0x09;
    static final int MESSAGE_ID = 0x0B;
    static final int MESSAGE_TYPE = 0x0C;
    static final int MMS_VERSION = 0x0D;
    static final int SUBJECT = 0x16;
    static final int TO = 0x17;
    static final int TRANSACTION_ID = 0x18;
    static final int QUOTE = 0x7F;
    static final int VERSION_1_2 = 0x92;

    private PduCodes() {
    }
}
