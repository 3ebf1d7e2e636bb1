/*
 * Backs up the device contacts into one vCard file, driven by the backup host's plugin lifecycle.
 * onCreate keeps the context, and onPreview or onPrepare then builds the composer and the total
 * count; whichever runs first does this, and only once. onPrepare also opens the output file.
 * onBackup writes contacts one at a time and reports progress after each write. onPause,
 * onContinue and onCancel steer that loop through a shared flag pair and a lock. onDestroy
 * releases the composer and the stream, then reports the final result and counts.
 */
package com.oplus.melsaren.thirdPlugin;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.compat.DataSizeUtils;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;

import vcard.VCardComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.log.Logger;

import stream.AppConfOutputStream;

public class ThirdContactBackupPlugin extends BackupPlugin {
    private static final String TAG = "ThirdContactBackupPlugin";
    /**
     * Counts only the contacts whose vCard text was written to the stream; it is reported as
     * progress and again in onDestroy.
     */
    private int mCompletedCount;
    private Context mContext;
    private boolean mIsCancel;
    private boolean mIsPause;
    /**
     * Monitor that the backup thread waits on while paused; onContinue and onCancel notify it to
     * wake that thread.
     */
    private Object mLock = new Object();
    /**
     * -1 means the contact query has not yet succeeded; getMaxConunt reports that state as 0.
     */
    private int mMaxCount = -1;
    private AppConfOutputStream mOutStream;
    private VCardComposer mVCardComposer;

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onBackup(Bundle inputBundle) {
        Logger.d(TAG, "onBackup =" + inputBundle);
        if (this.mVCardComposer != null) {
            Logger.i(TAG, "mVCardComposer =" + this.mVCardComposer.isEnd());
            // Checks the cancel flag and the composer's end once per contact, so a cancel takes
            // effect after the vCard being written finishes; a pause blocks before the next one.
            while (!this.mIsCancel && !this.mVCardComposer.isEnd()) {
                waitLockIfPause();
                writeOneContact();
            }
        }
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onCancel(Bundle inputBundle) {
        // The pause flag is cleared before notifying so that a thread woken in waitLockIfPause
        // leaves its wait loop and then sees the cancel flag.
        this.mIsCancel = true;
        this.mIsPause = false;
        synchronized (this.mLock) {
            this.mLock.notifyAll();
            Logger.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onContinue(Bundle inputBundle) {
        // Clearing the flag before notifyAll stops the woken thread from going straight back into
        // wait.
        this.mIsPause = false;
        synchronized (this.mLock) {
            this.mLock.notifyAll();
            Logger.i(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onCreate(Context context, IPluginHandler pluginHandler, BREngineConfig brEngineConfig) {
        this.mContext = context;
        super.onCreate(context, pluginHandler, brEngineConfig);
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public Bundle onDestroy(Bundle inputBundle) {
        Logger.d(TAG, "onDestroy =" + inputBundle);
        VCardComposer vCardComposer = this.mVCardComposer;
        if (vCardComposer != null) {
            // Setting the field to null after release also makes a later onBackup skip its loop.
            vCardComposer.release();
            this.mVCardComposer = null;
        }
        // The stream is flushed before it is closed so that buffered vCard bytes reach the file;
        // an IOException here is only logged and the result is still built.
        FileOutputStream fileOutputStream = this.mOutStream;
        if (fileOutputStream != null) {
            try {
                fileOutputStream.flush();
                this.mOutStream.close();
            } catch (IOException e) {
                Logger.w(TAG, "onDestroy exception :" + e.getMessage());
            }
        }
        Bundle outputBundle = new Bundle();
        // The result is 3 when cancelled and 1 otherwise, whatever number of contacts was written.
        int result = 1;
        if (this.mIsCancel) {
            result = 3;
        }
        ProgressHelper.putBRResult(outputBundle, result);
        ProgressHelper.putMaxCount(outputBundle, getMaxConunt());
        ProgressHelper.putCompletedCount(outputBundle, this.mCompletedCount);
        return outputBundle;
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public Bundle onPrepare(Bundle inputBundle) {
        Logger.d(TAG, "onPrepare =" + inputBundle);
        // The guard keeps onPreview and onPrepare from querying twice; if init fails, mMaxCount
        // stays -1 and the next call queries again.
        if (this.mMaxCount < 0) {
            // vCard type flags for the composer
            this.mVCardComposer = new VCardComposer(this.mContext, -1073741824, true);
            Cursor cursor = this.mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // A null cursor or a failed init drops the composer, so onBackup then does nothing and
            // the max count is reported as 0.
            if (cursor != null && this.mVCardComposer.init(cursor)) {
                this.mMaxCount = this.mVCardComposer.getCount();
            } else {
                this.mVCardComposer = null;
            }
        }
        // The output goes to the host's backup root under Contact/contact.vcf; a failed mkdirs is
        // logged, and the error then shows up when the stream is opened.
        String path2 = getBREngineConfig().getBackupRootPath() + File.separator + "Contact";
        File folder = new File(path2);
        if (!folder.exists() && !folder.mkdirs()) {
            Logger.e(TAG, "onPrepare, folder.exists failed!");
        }
        String outFile = path2 + File.separator + "contact.vcf";
        try {
            this.mOutStream = new AppConfOutputStream(outFile);
        } catch (IOException e) {
            // With a null stream, each writeOneContact returns false and nothing is counted.
            this.mOutStream = null;
            Logger.w(TAG, "onPrepare exception :" + e.getMessage());
        }
        Bundle outputBundle = new Bundle();
        ProgressHelper.putMaxCount(outputBundle, getMaxConunt());
        return outputBundle;
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public Bundle onPreview(Bundle inputBundle) {
        Logger.d(TAG, "onPreview =" + inputBundle);
        if (this.mMaxCount < 0) {
            // vCard type flags for the composer
            this.mVCardComposer = new VCardComposer(this.mContext, -1073741824, true);
            Cursor cursor = this.mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor != null && this.mVCardComposer.init(cursor)) {
                this.mMaxCount = this.mVCardComposer.getCount();
            } else {
                this.mVCardComposer = null;
            }
        }
        Bundle outputBundle = new Bundle();
        ProgressHelper.putMaxCount(outputBundle, getMaxConunt());
        ProgressHelper.putPreviewDataSize(outputBundle, DataSizeUtils.estimateSize(1, getMaxConunt()));
        return outputBundle;
    }

    private boolean writeOneContact() {
        // Takes the next vCard from the composer before the checks, so the composer moves on even
        // when nothing can be written.
        String tmpVcard = this.mVCardComposer.nextVCard();
        Logger.d(TAG, "onBackup  tmpVcard =" + tmpVcard);
        // Null or empty vCard text, or no open stream, skips the contact without counting it or
        // reporting progress.
        if (tmpVcard == null || tmpVcard.length() <= 0 || this.mOutStream == null) {
            return false;
        }
        try {
            byte[] bytes = tmpVcard.getBytes(StandardCharsets.UTF_8);
            this.mOutStream.write(bytes, 0, bytes.length);
            // The count rises only after a successful write; for example, after 3 of 10 contacts
            // the host gets max 10 and completed 3.
            this.mCompletedCount++;
            Bundle outputBundle = new Bundle();
            ProgressHelper.putMaxCount(outputBundle, getMaxConunt());
            ProgressHelper.putCompletedCount(outputBundle, this.mCompletedCount);
            getPluginHandler().updateProgress(outputBundle);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clamps the unset value -1 to 0 so the host never sees a negative total.
     */
    private int getMaxConunt() {
        int maxCount = this.mMaxCount;
        if (maxCount < 0) {
            return 0;
        }
        return maxCount;
    }

    private boolean waitLockIfPause() {
        synchronized (this.mLock) {
            // Loops rather than waiting once, so the thread waits again if it wakes while the flag
            // is still set.
            while (this.mIsPause) {
                try {
                    Logger.i(TAG, "on pause wait lock here");
                    this.mLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return true;
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onPause(Bundle input) {
        // Only raises the flag; the backup loop blocks at its next waitLockIfPause call, not
        // mid-write.
        this.mIsPause = true;
    }
}
