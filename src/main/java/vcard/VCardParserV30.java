package vcard;

/** Reads vCard 3.0. */
public class VCardParserV30 extends VCardParser {
    public VCardParserV30(int vcardType) {
        super(vcardType);
    }

    @Override
    protected String getVersion() {
        return "3.0";
    }
}
