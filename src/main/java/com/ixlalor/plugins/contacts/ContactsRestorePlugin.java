/*
 * Restores contacts from the contact.vcf file under the restore root's Contact folder. onPrepare
 * counts the cards and records the last VERSION line seen, which getVCardType and getVCardParser
 * later turn into a parser; onRestore builds a VCardEntryImporter for the local phone account and
 * feeds the file through that parser. Each parsed entry goes to a ContentResolverEntryWriter that
 * inserts it only when DeduplicationHelper finds no matching raw contact, and to mEntryHandler,
 * which counts it, reports progress and blocks while paused. onPause, onContinue and onCancel
 * share mIsPause, mIsCancel and mLock with that handler, and onCancel also stops the current
 * parser.
 */
package com.ixlalor.plugins.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.vcard.VCardEntry;
import com.android.vcard.exception.VCardException;
import com.android.vcard.exception.VCardNotSupportedException;
import com.android.vcard.exception.VCardVersionException;
import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;

import app.log.CloseableUtils;
import app.log.Logger;
import app.version.OplusVersionUtils;
import contacts.dedup.ContentResolverEntryWriter;
import contacts.dedup.DeduplicationHelper;
import vcard.VCardEntryConsumer;
import vcard.VCardEntryImporter;
import vcard.VCardImportListener;
import vcard.VCardParser;
import vcard.VCardParserV21;
import vcard.VCardParserV30;
import vcard.VCardParserV40;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ContactsRestorePlugin extends RestorePlugin {

    private final static String TAG = "ContactsRestorePlugin";

    private static final String VCARD_VERSION_V21 = "VERSION:2.1";
    private static final String VCARD_VERSION_V30 = "VERSION:3.0";
    private static final String VCARD_VERSION_V40 = "VERSION:4.0";
    /**
     * Defaults to 2.1 and is overwritten by getContactsCount, so it only reflects the file after
     * onPrepare has run.
     */
    private String mVCardVersion = VCARD_VERSION_V21;

    public String backupFileName;
    private ContentResolver mContentResolver;

    private boolean mIsPause;
    private boolean mIsCancel;

    private Uri mBackupFileUri;
    /**
     * Card count found by onPrepare; 0 if the file could not be read.
     */
    private int mBackupMaxCount;

    private DeduplicationHelper mDeduplicationHelper;

    private int mCompletedCount;

    /**
     * Held so onCancel can cancel the parse in progress.
     */
    private VCardParser mVCardParser;

    private Object mLock = new Object();

    private VCardImportListener mEntryHandler = new VCardImportListener() {
        @Override
        public void onEntryCreated(VCardEntry entry) {
            // Counts every parsed entry, whether or not the writer inserted it, and reports
            // progress before the pause check.
            mCompletedCount++;
            Bundle b = new Bundle();
            ProgressHelper.putMaxCount(b, mBackupMaxCount);
            ProgressHelper.putCompletedCount(b, mCompletedCount);
            getPluginHandler().updateProgress(b);
            // Blocking here halts the parser inside its callback, which is how a pause stops the
            // restore; once cancelled, no wait is entered.
            if (!mIsCancel) {
                synchronized (mLock) {
                    while (mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop waits again while mIsPause is
                            // still set.
                            Logger.w(TAG, "onEntryCreated, InterruptedException: " + e);
                        }
                    }
                }
            }
        }

        @Override
        public void onEnd() {
            Logger.d(TAG,
                    "onEnd, completedCount = " + mCompletedCount + ", maxCount = " + mBackupMaxCount);
        }

        @Override
        public void onStart() {
            Logger.d(TAG, "onStart");
        }
    };

    /**
     * Counts cards by scanning lines as ISO-8859-1, which maps every byte to one char so the ASCII
     * markers are found whatever the file's encoding. The first line must be BEGIN:VCARD; each
     * END:VCARD adds one, and counting stops unless the very next line is BEGIN:VCARD. For
     * BEGIN:VCARD, VERSION:3.0, FN:A, END:VCARD, BEGIN:VCARD, VERSION:3.0, FN:B, END:VCARD the
     * result is 2 and mVCardVersion becomes VERSION:3.0.
     */
    private int getContactsCount(Uri fileUri) {
        int count = 0;
        InputStream stream = null;
        try {
            stream = mContentResolver.openInputStream(fileUri);
            InputStreamReader reader = new InputStreamReader(stream, "ISO-8859-1");
            BufferedReader br = new BufferedReader(reader);
            String temp = br.readLine();
            if ("BEGIN:VCARD".equals(temp)) {
                for (; ; ) {
                    temp = br.readLine();
                    if (temp == null) {
                        break;
                    }
                    if (VCARD_VERSION_V21.equals(temp) || VCARD_VERSION_V30.equals(temp) ||
                            VCARD_VERSION_V40.equals(temp)) {
                        // Only exact line matches are recorded, and a later card's version
                        // overwrites an earlier one, so the last version line wins.
                        mVCardVersion = temp;
                    } else if ("END:VCARD".equals(temp)) {
                        count++;
                        // Reading the next line here means a blank line or any other text between
                        // cards ends counting early.
                        if (!"BEGIN:VCARD".equals(br.readLine())) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A missing or unreadable file is logged and the count reached so far is returned, 0
            // if nothing was read.
            Logger.e(TAG, "getVcardCount Exception:" + e.toString());
        } finally {
            CloseableUtils.closeAllForced(stream);
        }
        Logger.i(TAG, "vCard version is " + mVCardVersion);
        return count;
    }

    /**
     * Uses the same name and type pairs that the backup plugin's selection treats as the local
     * phone account, chosen by the same isUsvModeSupported check.
     */
    private Account getDefaultContactAccount() {
        Account defaultAccount;
        if (OplusVersionUtils.isUsvModeSupported()) {
            defaultAccount = new Account("Phone",
                    "com.verizon.Phone");
        } else {
            defaultAccount = new Account("PHONE",
                    "com.android.localphone");
        }
        return defaultAccount;
    }

    // -1073741824, -1073741823 and -1073741822 are the vCard 2.1, 3.0 and 4.0 types from getVCardType()
    private VCardParser getVCardParser(int vCardType) {
        Logger.d(TAG, "vCardType = " + vCardType);
        // Chooses a parser by exact type first, then by the low bits: only bit 0 set or exactly
        // the 3.0 type gives V30, exactly the 4.0 type or bit 1 set gives V40.
        if (-1073741824 != vCardType) {
            // For the three types from getVCardType, -1073741824 & 3 is 0, -1073741823 & 3 is 1
            // and -1073741822 & 3 is 2, giving V21, V30 and V40.
            int versionBit = vCardType & 3;
            if (versionBit != 0) {
                // Inside this branch versionBit is 1, 2 or 3; 1 (only bit 0 set) gives V30.
                if (-1073741823 != vCardType && versionBit != 1) {
                    if (-1073741822 != vCardType && (vCardType & 2) != 2) {
                        Logger.d(TAG, "VCardParser_V21 ... vCardType = " + vCardType);
                        return new VCardParserV21(vCardType);
                    }
                    Logger.d(TAG, "VCardParser_V40 vCardType = " + vCardType);
                    return new VCardParserV40(vCardType);
                }
                Logger.d(TAG, "VCardParser_V30 vCardType = " + vCardType);
                return new VCardParserV30(vCardType);
            }
        }
        // Reached for the 2.1 type and for any type whose two low bits are both zero.
        Logger.d(TAG, "VCardParser_V21 vCardType = " + vCardType);
        return new VCardParserV21(vCardType);
    }

    /**
     * Maps the version recorded by getContactsCount to a type constant; an unrecognised or
     * never-read version falls back to the 2.1 type.
     */
    private int getVCardType() {
        int vCardType;
        if (VCARD_VERSION_V21.equals(mVCardVersion)) {
            vCardType = -1073741824;
        } else if (VCARD_VERSION_V30.equals(mVCardVersion)) {
            vCardType = -1073741823;
        } else if (VCARD_VERSION_V40.equals(mVCardVersion)) {
            vCardType = -1073741822;
        } else {
            vCardType = -1073741824;
        }
        return vCardType;
    }

    /**
     * Parses the whole stream into the importer with a new parser on each call, clearing the
     * importer first so entries from an earlier parse are dropped. Every exception is logged and
     * swallowed, so onRestore returns normally and the progress count shows how far parsing got.
     */
    private void readOneVCard(InputStream stream, VCardEntryConsumer importer, int vCardType) {
        try {
            if (importer instanceof VCardEntryImporter) {
                ((VCardEntryImporter) importer).clear();
            }
            // Stored in the field before parse starts so onCancel can reach it while parse runs.
            mVCardParser = getVCardParser(vCardType);
            mVCardParser.addInterpreter(importer);
            mVCardParser.parse(stream);
        } catch (IOException e) {
            Logger.e(TAG, "IOException was emitted: " + e.getMessage());
        } catch (VCardNotSupportedException e) {
            Logger.e(TAG, e.toString());
        } catch (VCardVersionException e) {
            Logger.e(TAG, "Appropriate version for this vCard is not found.");
        } catch (VCardException e) {
            Logger.e(TAG, e.toString());
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.i(TAG, "onCancel, bundle = " + bundle);
        // Set before the parser is cancelled, so the entry callback skips its pause wait from then
        // on.
        mIsCancel = true;
        if (mVCardParser != null) {
            mVCardParser.cancel();
        }
        // Clearing the pause and notifying releases a callback already blocked in wait.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Log.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.i(TAG, "onContinue, bundle = " + bundle);
        // Cleared before notifying so the waiting callback's while condition is false.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Log.i(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, IPluginHandler handler, BREngineConfig engineConfig) {
        super.onCreate(context, handler, engineConfig);
        // onPrepare and onRestore use both of these, so onCreate must run first.
        mContentResolver = context.getContentResolver();
        mDeduplicationHelper = new DeduplicationHelper(context);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Bundle retBundle = new Bundle();
        // Same result codes as the backup plugin: 3 when cancelled, otherwise 1.
        ProgressHelper.putBRResult(retBundle, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(retBundle, mBackupMaxCount);
        ProgressHelper.putCompletedCount(retBundle, mCompletedCount);
        Logger.d(TAG, "onDestroy, bundle = " + retBundle);
        return retBundle;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.i(TAG, "onPause, bundle = " + bundle);
        // Takes effect at the next parsed entry, inside mEntryHandler.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.i(TAG, "onPrepare, bundle = " + bundle);
        // Reads <restore root>/Contact/contact.vcf, the layout the backup plugin writes.
        String contactPath = getBREngineConfig().getRestoreRootPath() + File.separator + "Contact";
        backupFileName = contactPath + File.separator + "contact.vcf";
        // A file: Uri lets ContentResolver.openInputStream open the plain file path.
        mBackupFileUri = Uri.parse("file:" + backupFileName);
        // Also sets mVCardVersion as a side effect, which onRestore depends on.
        mBackupMaxCount = getContactsCount(mBackupFileUri);
        Bundle retBundle = new Bundle();
        ProgressHelper.putMaxCount(retBundle, mBackupMaxCount);
        Logger.d(TAG, "onPrepare, maxCount = " + mBackupMaxCount);
        return retBundle;
    }

    @Override
    public void onRestore(Bundle bundle) {
        Logger.i(TAG, "onRestore, bundle = " + bundle);
        // Must follow onPrepare, which sets the version this reads.
        final int vCardType = getVCardType();
        final Account account = getDefaultContactAccount();
        final VCardEntryImporter importer = new VCardEntryImporter(vCardType, account);
        // Entries with a matching raw contact go to updateRawContact, which only logs, so
        // duplicates are not inserted again.
        importer.addEntryHandler(new ContentResolverEntryWriter(mContentResolver) {
            @Override
            public void onEntryCreated(VCardEntry entry) {
                if (!existSameRawContact(entry)) {
                    super.onEntryCreated(entry);
                } else {
                    updateRawContact(entry);
                }
            }
        });
        importer.addEntryHandler(mEntryHandler);
        InputStream stream = null;
        try {
            // If onPrepare never ran the Uri is null, no stream is opened and nothing is imported.
            if (mBackupFileUri != null) {
                Logger.i(TAG, "start importing one vCard (Uri: " + mBackupFileUri + ")");
                stream = mContentResolver.openInputStream(mBackupFileUri);
            }
            if (stream != null) {
                readOneVCard(stream, importer, vCardType);
            }
        } catch (Exception e) {
            Logger.w(TAG, "onRestore, exception: " + e);
        } finally {
            // Closed in finally whether parsing succeeded, failed or was cancelled.
            CloseableUtils.closeAllForced(stream);
        }
    }

    private boolean existSameRawContact(VCardEntry entry) {
        return mDeduplicationHelper.existSameRawContact(entry);
    }

    private void updateRawContact(VCardEntry entry) {
        Logger.d(TAG, "updateRawContact: current do nothing!");
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        return null;
    }
}
