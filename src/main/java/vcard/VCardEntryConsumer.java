package vcard;

/** Receives what a {@link VCardParser} reads, in order. */
public interface VCardEntryConsumer {
    void onVCardStarted();

    void onVCardEnded();

    void onEntryStarted();

    void onEntryEnded();

    void onPropertyCreated(VCardProperty property);
}
