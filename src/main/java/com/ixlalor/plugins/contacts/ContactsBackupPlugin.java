/*
 * Backs up the device's contacts into a single vCard file for the backup host, driven by the
 * host's lifecycle callbacks. onPreview or onPrepare queries the contacts chosen by getSelection,
 * hands the cursor to a VCardComposer and records the entry count once; onPrepare also opens
 * contact.vcf under the backup root's Contact folder. onBackup then writes one composed entry at a
 * time as UTF-8 and reports progress after each step. onPause, onContinue and onCancel steer that
 * loop through the mIsPause and mIsCancel flags and mLock. onDestroy releases the composer, cursor
 * and stream and reports the result.
 */
package com.ixlalor.plugins.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.compat.DataSizeUtils;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;

import app.log.Logger;
import app.version.OplusVersionUtils;
import vcard.VCardComposer;
import stream.AppConfOutputStream;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ContactsBackupPlugin extends BackupPlugin {
    private static final String TAG = "ContactsBackupPlugin";
    /**
     * Passed unchanged to each VCardComposer this class creates.
     */
    private int vCardType = -1040187392;
    private Context mContext;

    private VCardComposer mVCardComposer;
    private boolean mIsPause;
    private boolean mIsCancel;
    /**
     * Counts only entries actually written to the stream; entries that fail or come back empty are
     * not counted but still trigger a progress update.
     */
    private int mCompletedCount;
    /**
     * Monitor on which onBackup waits while paused; onContinue and onCancel notify it.
     */
    private Object mLock = new Object();
    /**
     * -1 means the contact query has not yet succeeded; onPreview and onPrepare build the composer
     * only while it stays negative, and getMaxConunt reports it as 0.
     */
    private int mMaxCount = -1;
    /**
     * Kept so onDestroy can close it after the composer has read contacts from it.
     */
    private Cursor mCursor;
    private AppConfOutputStream mOutStream;
    private boolean mIsChangeOver;

    /**
     * Builds a WHERE clause for the Contacts table that keeps only ids from a sub-select over
     * view_raw_contacts. In the isOnePlusRom branch without USV mode the result is _id IN(SELECT
     * DISTINCT contact_id FROM view_raw_contacts WHERE (account_name='PHONE' AND
     * account_type='com.android.localphone') OR account_type IS NULL).
     */
    private String getSelection() {
        StringBuilder builder = new StringBuilder();
        if (OplusVersionUtils.isOnePlusRom(mContext)) {
            builder.append("SELECT DISTINCT ");
            builder.append("contact_id");
            builder.append(" FROM view_raw_contacts WHERE (");
            if (OplusVersionUtils.isUsvModeSupported()) {
                builder.append("account_name");
                builder.append("=" + "'" + "Phone" + "'");
                builder.append(" AND ");
                builder.append("account_type");
                builder.append("=" + "'" + "com.verizon.Phone" + "'");
            } else {
                builder.append("account_name");
                builder.append("=" + "'" + "PHONE" + "'");
                builder.append(" AND ");
                builder.append("account_type");
                builder.append("=" + "'" + "com.android.localphone" + "'");
            }
            // The OR sits outside the parentheses, so raw contacts with no account type are
            // included alongside the local phone account.
            builder.append(") OR ");
            builder.append("account_type IS NULL");
        } else {
            String[] accountTypes = {"com.google", "com.whatsapp",
                    "com.google.android.gm.exchange", "com.google.android.exchange",
                    "com.android.exchange", "com.android.exchangeas.bluemail"};
            builder.append("SELECT DISTINCT contact_id");
            builder.append(" FROM view_raw_contacts WHERE ");
            // This branch also drops read-only raw contacts before applying the account filter.
            builder.append("raw_contact_is_read_only=0");
            builder.append(" AND (");
            builder.append("account_type NOT IN (");
            int vCount = accountTypes.length;
            for (int i = 0; i < vCount; i++) {
                String accountType = accountTypes[i];
                builder.append("'");
                builder.append(accountType);
                builder.append("',");
            }
            // Removes the comma left after the last quoted type, so the six types end as
            // ...,'com.android.exchangeas.bluemail') with no trailing comma.
            builder.deleteCharAt(builder.length() - 1);
            builder.append(") OR ");
            builder.append("account_type IS NULL)");
        }
        return ContactsContract.Contacts._ID + " IN(" + builder.toString() + ")";
    }

    /**
     * Sends the current total and completed count to the host; nothing is sent when no plugin
     * handler is set.
     */
    private void updateProgress() {
        Bundle b = new Bundle();
        ProgressHelper.putMaxCount(b, getMaxConunt());
        ProgressHelper.putCompletedCount(b, mCompletedCount);
        if (getPluginHandler() != null) {
            getPluginHandler().updateProgress(b);
        }
    }

    /**
     * Does nothing unless onPreview or onPrepare left a composer. Each pass first blocks while
     * paused, then composes one entry; an exception or empty result is logged or skipped rather
     * than ending the loop, so one bad contact does not stop the rest. The loop ends when the
     * composer reports it is past the last entry or when onCancel sets mIsCancel.
     */
    @Override
    public void onBackup(Bundle bundle) {
        Logger.i(TAG, "onBackup =" + bundle);
        if (mVCardComposer != null) {
            Logger.i(TAG, "mVCardComposer =" + mVCardComposer.isAfterLast());
            while (!mIsCancel && !mVCardComposer.isAfterLast()) {
                synchronized (mLock) {
                    // A while rather than an if, so a wake-up while still paused waits again;
                    // onCancel and onContinue clear mIsPause before notifying so this loop falls
                    // through.
                    while (mIsPause) {
                        try {
                            Logger.i(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            Logger.w(TAG, "onBackup, InterruptedException:" + e.getMessage());
                            // An interrupt does not end the pause; the loop re-checks mIsPause and
                            // waits again if it is still set.
                            continue;
                        }
                    }
                }
                String result = null;
                try {
                    result = mVCardComposer.createOneEntry();
                } catch (Exception e) {
                    Logger.w(TAG, "onBackup createOneEntry exception:" + e);
                }
                if (result != null && result.length() > 0 && mOutStream != null) {
                    try {
                        // Encoded as UTF-8 explicitly, so the file's encoding does not depend on
                        // the platform default.
                        byte[] data = result.getBytes(StandardCharsets.UTF_8);
                        mOutStream.write(data, 0, data.length);
                        mCompletedCount++;
                    } catch (Exception e) {
                        Logger.w(TAG, "onBackup exception:" + e);
                    }
                }
                // Progress is reported after every entry, including ones that produced nothing, so
                // the host sees the loop moving even when mCompletedCount does not.
                updateProgress();
            }
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.i(TAG, "onCancel");
        // mIsPause is cleared too, so a loop blocked in wait leaves its inner while and then sees
        // mIsCancel at the outer check.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.i(TAG, "onContinue");
        // Cleared before notifying so the woken waiter's while condition is false.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.i(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, IPluginHandler handler,
            BREngineConfig bREngineConfig) {
        // getSelection, onPrepare and onPreview all read this context.
        mContext = context;
        super.onCreate(context, handler, bREngineConfig);
        Logger.i(TAG, "onCreate");
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.i(TAG, "onDestroy =" + bundle);
        // Releases the composer, then the cursor it read from, then flushes and closes the output
        // file; each step is null-checked so this works even if onPrepare failed part way.
        if (mVCardComposer != null) {
            mVCardComposer.terminate();
            mVCardComposer = null;
        }
        if (mCursor != null) {
            try {
                mCursor.close();
                mCursor = null;
            } catch (Exception e) {
                Logger.e(TAG, "cursor close:" + e);
            }
        }
        if (mOutStream != null) {
            try {
                mOutStream.flush();
                mOutStream.close();
            } catch (IOException e) {
                Logger.w(TAG, "onDestroy, stream exception: " + e.getMessage());
            }
        }

        Bundle retBundle = new Bundle();
        // Reports 3 when the run was cancelled and 1 otherwise, with the clamped total and the
        // count of written entries.
        ProgressHelper.putBRResult(retBundle, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(retBundle, getMaxConunt());
        ProgressHelper.putCompletedCount(retBundle, mCompletedCount);
        return retBundle;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.i(TAG, "onPause");
        // Only sets the flag; onBackup finishes the entry it is composing and blocks before the
        // next one.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.i(TAG, "onPrepare =" + bundle);
        String source = this.getBREngineConfig().getSource();
        // Marks a device-to-device transfer when the engine source is "MelsaRen".
        mIsChangeOver = ("MelsaRen".equals(source));
        Logger.i(TAG, "onPrepare mIsChangeOver =" + mIsChangeOver);

        // Skips the query when onPreview already counted the contacts, so the composer and cursor
        // are set up once.
        if (mMaxCount < 0) {
            mVCardComposer = new VCardComposer(mContext, vCardType, true);
            try {
                mCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                        getSelection(), null, null);
                // When init fails the composer is dropped and mMaxCount stays -1, so onBackup does
                // nothing and a later call retries the query.
                if (mVCardComposer.init(mCursor)) {
                    mMaxCount = mVCardComposer.getCount();
                } else {
                    mVCardComposer = null;
                }
            } catch (Exception e) {
                Logger.w(TAG, "onPrepare, query exception:" + e.getMessage());
            }
        }

        // Output goes to <backup root>/Contact/contact.vcf, the path the restore plugin reads
        // back.
        String directoryPath = getBREngineConfig().getBackupRootPath() + File.separator
                + "Contact";
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String dbPath = directoryPath + File.separator + "contact.vcf";
        try {
            // On failure mOutStream stays null; onBackup still walks the entries but writes and
            // counts none of them.
            mOutStream = new AppConfOutputStream(dbPath);
        } catch (IOException e) {
            mOutStream = null;
            Logger.w(TAG, "onPrepare, mOutStream exception:" + e.getMessage());
        }

        Bundle retBundle = new Bundle();
        ProgressHelper.putMaxCount(retBundle, getMaxConunt());
        return retBundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.i(TAG, "onPreview =" + bundle);
        // Same lazy setup as onPrepare, so whichever of the two runs first builds the composer.
        if (mMaxCount < 0) {
            mVCardComposer = new VCardComposer(mContext, vCardType, true);
            try {
                mCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                        getSelection(), null, null);
                if (mVCardComposer.init(mCursor)) {
                    mMaxCount = mVCardComposer.getCount();
                } else {
                    mVCardComposer = null;
                }
            } catch (Exception e) {
                Logger.w(TAG, "onPreview, exception:" + e.getMessage());
            }
        }
        Bundle retBundle = new Bundle();
        ProgressHelper.putMaxCount(retBundle, getMaxConunt());
        // The size estimate uses the clamped count, so it is computed from 0 when the query
        // failed.
        ProgressHelper.putPreviewDataSize(retBundle,
                DataSizeUtils.estimateSize(1, getMaxConunt()));
        return retBundle;
    }

    /**
     * Clamps the -1 "not counted" value to 0 for every report to the host.
     */
    private int getMaxConunt() {
        return mMaxCount < 0 ? 0 : mMaxCount;
    }
}
