/*
 * Backs up the note app's data. Through NOTE_PROVIDER_URI calls it asks the app's content provider
 * to write a notes XML and copy its files folder into a temporary folder under the app's external
 * data directory, then copies that folder into the "Note" folder of the backup root. The host
 * drives the phases: onCreate resolves the app's uid and clears the temp folder, onPrepare counts
 * items and creates the folder and XML file, onBackup does the work, and onDestroy reports the
 * result and deletes the temp folder. Pause and cancel flags are set from other callbacks and
 * shared with onBackup through mPauseLock.
 */
package com.ixlalor.plugins.opnote;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.compat.DataSizeUtils;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.FileUtilsCompat;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.feature.FeatureCompat;

import java.io.File;

import app.log.FileUtils2;
import app.log.Logger;

public class OPNoteBackupPlugin extends BackupPlugin {
    public static final String TAG = "OPNoteBackupPlugin";
    /**
     * -1 means not counted yet; onPrepare queries the provider only while it is negative, and most
     * readers clamp it with Math.max so a failed count reports 0.
     */
    private int mMaxCount = -1;
    /**
     * Absolute path of the Note folder under the backup root, set by onPrepare only when the count
     * is positive.
     */
    private String mBackupTargetPath;
    /**
     * Volatile so the flags written by onPause, onContinue and onCancel are seen by the thread
     * waiting in onBackup.
     */
    private volatile boolean mIsPause;
    private volatile boolean mIsCancel;
    private final Object mPauseLock = new Object();
    /**
     * Set when the count query in onPrepare or any step of onBackup throws; onDestroy then reports
     * result 2 and zero completed items.
     */
    private boolean mBackupFailed;
    private Context mContext;
    private ContentResolver mContentResolver;
    /**
     * Stays -1 when no application info is found for the note package; every phase checks this
     * first.
     */
    private int mNoteUid = -1;
    /**
     * When true, created files and folders are given the note app's uid through
     * mkdirsWithPermission and chmod, along with fixed numeric values.
     */
    private boolean mFuseEnable;

    @Override
    public void onCreate(Context context, IPluginHandler brPluginHandler, BREngineConfig engineConfig) {
        super.onCreate(context, brPluginHandler, engineConfig);
        Logger.log(TAG, "onCreate");
        mContext = context;
        mContentResolver = context.getContentResolver();
        ApplicationInfo applicationInfo = PackageManagerCompat.getInstance().getApplicationInfo2("com.ixlalor.note", 0);
        mNoteUid = applicationInfo != null ? applicationInfo.uid : -1;
        // Clears files left by an earlier run so onPrepare starts from an empty temp folder.
        FileUtils2.deleteFileOrFolder(new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData"));
        mFuseEnable = FeatureCompat.getInstance().supportFuseEnable();
        Logger.info(TAG, "onCreate isFuseEnable " + mFuseEnable + ", noteUid:" + mNoteUid);
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.log(TAG, "onPrepare, bundle = " + bundle);
        Bundle result = new Bundle();
        // Without the note app nothing can be counted, so the count is pinned at 0 and onBackup
        // and onDestroy treat the run as empty.
        if (mNoteUid == -1) {
            Logger.log(TAG, "onPrepare, mNoteUid invalid  ,return");
            mMaxCount = 0;
            ProgressHelper.putMaxCount(result, 0);
            return result;
        }
        // Counts only once: a count already set by onPreview or an earlier onPrepare is reused. If
        // the call throws or returns null, mMaxCount stays -1.
        if (mMaxCount < 0) {
            Bundle countResult = null;
            try {
                countResult = mContentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                        "METHOD_BACKUP_COUNT", null, null);
            } catch (Exception ex) {
                Logger.warn(TAG, "onPrepare call METHOD_BACKUP_COUNT exception: " + ex.getMessage() + " , " + Logger.stackTraceString(TAG, ex.getStackTrace()));
                // Marks the run failed so onDestroy reports result 2 with zero completed.
                mBackupFailed = true;
            }
            if (countResult != null) {
                mMaxCount = countResult.getInt("KEY_BACKUP_COUNT");
            }
        }
        // Only a positive count prepares the target path and the temp files; with 0 or -1,
        // onBackup later returns without doing any work.
        if (mMaxCount > 0) {
            File bkFile = new File(getBREngineConfig().getBackupRootPath(), "Note");
            mBackupTargetPath = bkFile.getAbsolutePath();
            File tmpFolder = new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData");
            if (!tmpFolder.exists()) {
                boolean result2 = FileUtils2.mkdirsWithPermission(tmpFolder, mFuseEnable, 1528, mNoteUid, 1078);
                Logger.info(TAG, "onPrepare mkdir result:" + result2);
            }
            File tmpFile = new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData", "OnePlusNote.xml");
            // The provider writes into this file during onBackup, so it is created empty here; a
            // failure to create it is only logged.
            if (!tmpFile.exists()) {
                try {
                    boolean createResult3 = tmpFile.createNewFile();
                    Logger.info(TAG, "onPrepare , createNewFile result:" + createResult3);
                } catch (Exception ex) {
                    Logger.error(TAG, "onPrepare():create file failed " + ex.getMessage() + " , " + Logger.stackTraceString(TAG, ex.getStackTrace()));
                }
            }
            // The chmod runs even when the file already existed, so its owner is the note uid
            // either way.
            if (mFuseEnable) {
                FileUtilsCompat.getInstance().chmod(tmpFile.getAbsolutePath(), 1528, mNoteUid, 1078);
            }
        }
        // A failed count leaves -1, which is reported here as 0.
        ProgressHelper.putMaxCount(result, Math.max(mMaxCount, 0));
        return result;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.log(TAG, "onPreview, bundle = " + bundle);
        Bundle result = new Bundle();
        if (mNoteUid == -1) {
            Logger.log(TAG, "onPreview, mNoteUid invalid  ,return");
            ProgressHelper.putMaxCount(result, 0);
            ProgressHelper.putPreviewDataSize(result, 0L);
            return result;
        }
        // Unlike onPrepare, this always re-queries the count and overwrites mMaxCount when the
        // provider answers, and a failure here does not mark the backup failed.
        Bundle countResult = null;
        try {
            countResult = mContentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                    "METHOD_BACKUP_COUNT", null, null);
        } catch (Exception ex) {
            Logger.warn(TAG, "OPNoteBackupPlugin call METHOD_BACKUP_COUNT exception: " + ex.getMessage() + " , " + Logger.stackTraceString(TAG, ex.getStackTrace()));
        }
        if (countResult != null) {
            mMaxCount = countResult.getInt("KEY_BACKUP_COUNT");
        }
        ProgressHelper.putMaxCount(result, Math.max(mMaxCount, 0));
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo("com.ixlalor.note", 0);
            Logger.verbose(TAG, "info.versionCode = " + pkgInfo.versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.warn(TAG, "OPNoteBackupPlugin getPackageInfo exception: " + ex.getMessage() + " , " + Logger.stackTraceString(TAG, ex.getStackTrace()));
        }
        // Version codes of 650 or more get their total size from the provider; a null reply gives
        // 0. Older versions, or a package that cannot be read, get an estimate from DataSizeUtils
        // based on the item count.
        if (pkgInfo != null && pkgInfo.versionCode >= 650) {
            Bundle retBundle = null;
            try {
                retBundle = mContentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                        "METHOD_RESTORE_SIZE", null, null);
            } catch (Exception ex) {
                Logger.warn(TAG, "OPNoteBackupPlugin call METHOD_BACKUP_SIZE exception: " + ex.getMessage() + " , " + Logger.stackTraceString(TAG, ex.getStackTrace()));
            }
            if (retBundle != null) {
                long size = retBundle.getLong("KEY_RESTORE_TOTAL_SIZE");
                ProgressHelper.putPreviewDataSize(result, size);
            } else {
                ProgressHelper.putPreviewDataSize(result, 0L);
            }
        } else {
            ProgressHelper.putPreviewDataSize(result, DataSizeUtils.estimateSize(272,
                    Math.max(mMaxCount, 0)));
        }
        Logger.info(TAG, "onPreview , maxCount:" + mMaxCount);
        return result;
    }

    @Override
    public void onBackup(Bundle bundle) {
        Logger.trace(TAG, "onBackup, bundle = " + bundle);
        // Setting the count to 0 makes onDestroy report zero items alongside result 2.
        if (mNoteUid == -1) {
            Logger.log(TAG, "onBackup, mNoteUid invalid ,return");
            mMaxCount = 0;
            return;
        }
        try {
            // A pause holds the backup here until it is continued or cancelled; a cancel only takes
            // effect if it arrived before this check; once started the run is not interrupted.
            synchronized (mPauseLock) {
                while (mIsPause) {
                    mPauseLock.wait();
                }
            }
            // A count of 0, a failed count (-1) or a cancel ends the run here; this return does
            // not itself set mBackupFailed.
            if (mMaxCount <= 0 || mIsCancel) {
                Logger.error(TAG, "onBackup do nothing , mMaxCount:" + mMaxCount + " , mIsCancel:" + mIsCancel + ", mIsPause:" + mIsPause);
                return;
            }
            // First step: the provider writes the notes into the XML file that onPrepare created.
            Bundle bkBundle = new Bundle();
            File metaFile = new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData", "OnePlusNote.xml");
            bkBundle.putString("KEY_BACKUP_FILENAME",
                    metaFile.getAbsolutePath());
            mContentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                    "METHOD_BACKUP", null, bkBundle);
            File picFolder = new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData", "picture");
            // When the picture folder is missing, the temp folder and then the picture folder are
            // created with the note uid.
            if (!picFolder.exists()) {
                FileUtils2.mkdirsWithPermission(new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData"), mFuseEnable,
                        1528, mNoteUid, 1078);
                FileUtils2.mkdirsWithPermission(picFolder, mFuseEnable, 1528,
                        mNoteUid, 1078);
            }

            String bPanth = picFolder.getAbsolutePath();
            Bundle copyBundle = new Bundle();
            // Second step: the provider copies the note app's private files folder into the
            // picture folder.
            copyBundle.putString("KEY_COPY_FOLDER_SRC", "/data/user/0/com.ixlalor.note/files");
            copyBundle.putString("KEY_COPY_FOLDER_DES", bPanth);
            Logger.debug(TAG, "onBackup , notify note to backup /data/user/0/com.ixlalor.note/files -> " + bPanth);
            mContentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                    "METHOD_COPY_FOLDER", null, copyBundle);

            //把整个目录下所有文件和文件夹修改权限
            if (mFuseEnable) {
                FileUtils2.setPermissionRecursiveNoCallback(new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData"),
                        1528, mNoteUid, 1078);
            }

            Logger.debug(TAG, "onBackup , copyFolder :/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData" +
                    " -> " + mBackupTargetPath);
            // Third step: the whole temp folder, XML and pictures together, is copied into the
            // Note folder under the backup root, and no progress is reported while it runs.
            FileUtils2.copyFolder("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData", mBackupTargetPath);

            // Progress is sent once, with every item done, for example 12 of 12; an exception in
            // an earlier step skips this update.
            Bundle bUpdateFinal = new Bundle();
            ProgressHelper.putMaxCount(bUpdateFinal, mMaxCount);
            ProgressHelper.putCompletedCount(bUpdateFinal, mMaxCount);
            getPluginHandler().updateProgress(bUpdateFinal);
        } catch (Exception ex) {
            // A failed provider call, folder creation or copy lands here, and onDestroy then
            // reports result 2 with 0 completed.
            mBackupFailed = true;
            Logger.error(TAG, "onBackup, exception: " + ex.getMessage() + " , " + Logger.stackTraceString(TAG, ex.getStackTrace()));
        }
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.log(TAG, "onPause, bundle = " + bundle);
        // Only sets the flag; onBackup blocks on it only if it has not yet passed its wait loop.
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
        // Clearing the pause as well releases a paused onBackup so that it reaches the cancel
        // check and returns.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.log(TAG, "onDestroy, bundle = " + bundle);
        // Result 2 when the note app is missing or the backup failed, 3 when cancelled, otherwise 1.
        Bundle bundle1 = new Bundle();
        if (mNoteUid == -1) {
            ProgressHelper.putBRResult(bundle1, 2);
        } else {
            ProgressHelper.putBRResult(bundle1, mIsCancel ? 3 : (mBackupFailed ? 2 : 1));
        }
        ProgressHelper.putMaxCount(bundle1, Math.max(mMaxCount, 0));
        // The completed count depends only on mBackupFailed, so a cancelled run that did not fail
        // still reports the full count as completed.
        ProgressHelper.putCompletedCount(bundle1, mBackupFailed ? 0 : Math.max(mMaxCount, 0));

        // The temp folder is removed in every outcome, including when the note app is missing.
        FileUtils2.deleteFileOrFolder(new File("/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData"));
        Logger.log(TAG, "onDestroy =" + bundle1);
        return bundle1;
    }
}
