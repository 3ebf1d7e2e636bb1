package vcard;

/** Reads vCard 4.0. */
public class VCardParserV40 extends VCardParser {
    public VCardParserV40(int vcardType) {
        super(vcardType);
    }

    @Override
    protected String getVersion() {
        return "4.0";
    }
}
