/*
 * Restores the note app's data. The Note folder from the restore root is copied into a temporary
 * folder under the app's external data directory, then the app's content provider is asked to copy
 * the pictures back into its private files folder and to import the notes XML. onPrepare stages
 * the files and gets the item count, onRestore makes the two provider calls, and onDestroy reports
 * the result and deletes the temp folder. Pause and cancel flags set by the host are shared with
 * onRestore through mPauseLock.
 */
package com.ixlalor.plugins.opnote;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.feature.FeatureCompat;

import java.io.File;

import app.log.FileUtils2;
import app.log.Logger;

public class OPNoteRestorePlugin extends RestorePlugin {
    public static final String TAG = "OPNoteRestorePlugin";
    /**
     * Item count from the provider. It starts at 0 and is left unchanged when the count call fails
     * or returns null, and a value of 0 makes onRestore skip its work.
     */
    private int mBackupMaxCount;
    private volatile boolean mIsCancel = false;
    private volatile boolean mIsPause = false;
    private final Object mPauseLock = new Object();
    /**
     * Set when the count call or a restore step throws; onDestroy then reports result 2 with zero
     * completed.
     */
    private boolean mIsFailed = false;
    private String mRestoreFromPath;
    private String mBackupNoteXmlPath;
    private Context mContext;
    private ContentResolver mContentResolver;
    /**
     * Stays -1 when no application info is found for the note package, which makes onPrepare and
     * onRestore return early.
     */
    private int mNoteUid = -1;
    private boolean mFuseEnable;

    @Override
    public void onCreate(Context context, IPluginHandler brPluginHandler, BREngineConfig engineConfig) {
        super.onCreate(context, brPluginHandler, engineConfig);
        mContext = context;
        mContentResolver = context.getContentResolver();
        ApplicationInfo applicationInfo = PackageManagerCompat.getInstance().getApplicationInfo2("com.ixlalor.note", 0);
        mNoteUid = applicationInfo != null ? applicationInfo.uid : -1;
        mFuseEnable = FeatureCompat.getInstance().supportFuseEnable();
        Logger.log(TAG, "onCreate , mFuseEnable " + mFuseEnable + ", mNoteUid " + mNoteUid);
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.log(TAG, "onPrepare, bundle = " + bundle);
        Bundle result = new Bundle();
        if (mNoteUid == -1) {
            Logger.error(TAG, "onPrepare noteUid is invalid , return");
            mBackupMaxCount = 0;
            ProgressHelper.putMaxCount(result, 0);
            return result;
        }
        // Clears earlier files first so the staged copy does not mix with files from another run.
        FileUtils2.deleteFileOrFolder(new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData"));
        File restoreFrom = new File(getBREngineConfig().getRestoreRootPath(), "Note");
        mRestoreFromPath = restoreFrom.getAbsolutePath();
        Logger.debug(TAG, "onPrepare copyFolderAndSetPermission " + mRestoreFromPath + " -> " +
                "/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData , uid:" + mNoteUid);
        // Stages the backed-up XML and pictures where the provider reads them, passing the note
        // uid and mFuseEnable so permissions are set on the copies.
        FileUtils2.copyFolderAndSetPermissionNoCallback(mRestoreFromPath, "/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData",
                false, mNoteUid, 1078, mFuseEnable);
        File backupFile = new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData", "OnePlusNote.xml");
        mBackupNoteXmlPath = backupFile.getAbsolutePath();
        Bundle bundle1 = new Bundle();
        bundle1.putString("KEY_RESTORE_FILENAME", mBackupNoteXmlPath);
        // The provider counts the items in the staged XML named in this bundle.
        Bundle countResult = null;
        try {
            countResult = mContentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                    "METHOD_RESTORE_COUNT", null, bundle1);
        } catch (Exception ex) {
            Logger.warn(TAG, "onPrepare call METHOD_RESTORE_COUNT exception: " + ex.getMessage() + " , " + Logger.stackTraceString(TAG, ex.getStackTrace()));
            mIsFailed = true;
        }
        if (countResult != null) {
            mBackupMaxCount = countResult.getInt("KEY_RESTORE_COUNT");
        }
        // There is no clamping here, unlike the backup side; the provider's int is passed on as
        // is.
        ProgressHelper.putMaxCount(result, mBackupMaxCount);
        return result;
    }

    @Override
    public void onRestore(Bundle bundle) {
        Logger.log(TAG, "onRestore, bundle = " + bundle);
        if (mNoteUid == -1) {
            Logger.error(TAG, "onRestore noteUid is invalid , return");
            return;
        }
        try {
            // A pause holds the restore here until it is continued or cancelled; a cancel is only
            // seen before work starts.
            synchronized (mPauseLock) {
                while (mIsPause) {
                    mPauseLock.wait();
                }
            }
            // A count of 0 (an empty or failed prepare) or a cancel ends the run without marking
            // failure.
            if (mBackupMaxCount <= 0 || mIsCancel) {
                return;
            }
            // Pictures go back first, from the staged picture folder into the note app's files
            // folder, and the XML import follows.
            File picFolder = new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData", "picture");
            String tmpStr = picFolder.getAbsolutePath();
            Bundle copyBundle = new Bundle();
            copyBundle.putString("KEY_COPY_FOLDER_SRC", tmpStr);
            copyBundle.putString("KEY_COPY_FOLDER_DES", "/data/user/0/com.ixlalor.note/files");
            mContentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                    "METHOD_COPY_FOLDER", null, copyBundle);

            Bundle restoreBundle = new Bundle();
            restoreBundle.putString("KEY_RESTORE_FILENAME", mBackupNoteXmlPath);
            mContentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                    "METHOD_RESTORE", null, restoreBundle);

            // A single progress update reports every item done, for example 8 of 8; an exception
            // in either provider call skips it.
            Bundle bUpdateFinal = new Bundle();
            ProgressHelper.putMaxCount(bUpdateFinal, mBackupMaxCount);
            ProgressHelper.putCompletedCount(bUpdateFinal, mBackupMaxCount);
            getPluginHandler().updateProgress(bUpdateFinal);
        } catch (Exception ex) {
            Logger.warn(TAG, "onRestore exception: " + ex.getMessage() + " , " + Logger.stackTraceString(TAG, ex.getStackTrace()));
            mIsFailed = true;
        }
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.log(TAG, "onPreview, bundle = " + bundle);
        // Restore offers no preview, so no count or size is returned.
        return null;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.log(TAG, "onPause, bundle = " + bundle);
        // Only sets the flag; onRestore blocks on it only if it has not yet passed its wait loop.
        mIsPause = true;
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.log(TAG, "onContinue, bundle = " + bundle);
        // The flag is cleared before notifyAll, so a woken waiter sees false and leaves the loop.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.log(TAG, "onCancel, bundle = " + bundle);
        mIsCancel = true;
        // Clearing the pause as well releases a paused onRestore so that it reaches the cancel
        // check and returns.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.log(TAG, "onDestroy, bundle = " + bundle);
        // Result 2 when the note app is missing or a provider call failed, 3 when cancelled, otherwise 1.
        Bundle bundle1 = new Bundle();
        if (mNoteUid == -1) {
            ProgressHelper.putBRResult(bundle1, 2);
        } else {
            ProgressHelper.putBRResult(bundle1, mIsCancel ? 3 : (mIsFailed ? 2 : 1));
        }
        ProgressHelper.putMaxCount(bundle1, mBackupMaxCount);
        // The completed count ignores cancel: a cancelled restore reports result 3, but its
        // completed count equals mBackupMaxCount unless a failure was recorded.
        ProgressHelper.putCompletedCount(bundle1, mIsFailed ? 0 : mBackupMaxCount);
        // The staged files are deleted in every outcome.
        FileUtils2.deleteFileOrFolder(new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData"));
        return bundle1;
    }
}
