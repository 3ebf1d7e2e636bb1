package vcard;

/** Reads vCard 2.1. */
public class VCardParserV21 extends VCardParser {
    public VCardParserV21(int vcardType) {
        super(vcardType);
    }

    @Override
    protected String getVersion() {
        return "2.1";
    }
}
