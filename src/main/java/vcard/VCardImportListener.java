package vcard;

import com.android.vcard.VCardEntry;

/** Gets each contact a {@link VCardEntryImporter} builds. */
public interface VCardImportListener {
    void onStart();

    void onEntryCreated(VCardEntry entry);

    void onEnd();
}
