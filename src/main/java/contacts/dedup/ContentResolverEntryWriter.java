package contacts.dedup;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.provider.ContactsContract;

import com.android.vcard.VCardEntry;

import java.util.ArrayList;

import app.log.Logger;
import vcard.VCardImportListener;

/** Inserts each contact read from a vCard into the contacts provider as a new raw contact. */
public class ContentResolverEntryWriter implements VCardImportListener {
    private static final String TAG = "ContentResolverEntryWriter";
    private final ContentResolver mContentResolver;
    private int mCreated;

    public ContentResolverEntryWriter(ContentResolver resolver) {
        this.mContentResolver = resolver;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        entry.constructInsertOperations(operations);
        try {
            ContentProviderResult[] results = mContentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            if (results.length > 0 && results[0].uri != null) {
                mCreated++;
            }
        } catch (Exception e) {
            Logger.w(TAG, "insert " + entry + " failed: " + e);
        }
    }

    @Override
    public void onEnd() {
        Logger.d(TAG, "onEnd, created " + mCreated);
    }
}
