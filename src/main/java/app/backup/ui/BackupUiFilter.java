package app.backup.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.compat.db.BackupDbCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.media.MediaFileScanCompat;
import com.oplus.backuprestore.compat.os.LinearMotorVibratorCompat;
import com.oplus.backuprestore.compat.os.OSVersionCompat;
import com.oplus.backuprestore.compat.status.StatusManagerCompat;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.activity.viewmodel.MainTitle;
import com.oplus.foundation.activity.viewmodel.PercentTitle;
import com.oplus.foundation.activity.viewmodel.SubTitle;
import com.realme.backuprestore.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.backup.util.StorageSizeUtils;
import app.backup.util2.BackupFileScanner;
import app.backup.util2.StringIdUtils;
import app.backup.util2.VersionUtils;
import app.crypto.BackupCrypto;
import app.filter.FilterChain;
import app.log.FileUtils2;
import app.log.Logger;
import backupdb.BackupDataInfo;
import backupdb.BackupVersionInfo;
import plugin.process.AbsPluginProcessor;
import transfer.TransferCallback;
import transfer.TransferData;

public class BackupUiFilter extends AbstractBrUiFilter {

    public BackupUiFilter(Context context, TransferCallback callback) {
        super(context, callback);
    }

    @Override
    public int stateForResult(boolean success) {
        // 3 marks backup success; 10 is the shared failure state.
        return success ? 3 : 10;
    }

    @Override
    public int resultSubtitle(int maxCount, int completedCount) {
        if (maxCount == completedCount) {
            return R.string.backup_success;
        }
        return R.string.backup_restore_app_backup_fail;
    }

    @Override
    public Bundle buildPluginParams(final TransferData taskParams) {
        Bundle ret = new Bundle();
        ArrayList<String> list = taskParams.selectedMedia;
        // The app plugin gets the selected media entries as its app_packages list; a null list
        // leaves the bundle empty.
        if (list != null) {
            String[] pkgs = new String[list.size()];
            for (int i = 0; i < taskParams.selectedMedia.size(); i++) {
                pkgs[i] = taskParams.selectedMedia.get(i);
            }
            ret.putStringArray("app_packages", pkgs);
        }
        return ret;
    }

    @Override
    public int state() {
        return 1;
    }

    /**
     * 创建临时文件
     *
     * @param rootPath 根目录
     * @return 返回tmpFile
     */
    public final File createTmpFile(String rootPath) {
        if (rootPath == null) {
            return null;
        }
        File dir = new File(rootPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e("BackupUIFilter", "createTmpFile, path.mkdirs failed!");
        }
        // This marker stays in the backup directory until allEnd confirms success, so a leftover
        // file marks an unfinished backup.
        File tmpFile = new File(dir, "tempFile.tmp");
        if (!tmpFile.exists()) {
            try {
                tmpFile.createNewFile();
            } catch (IOException e) {
                Logger.w("BackupUIFilter", "createTmpFile exception :" + e.getMessage());
            }
        }
        return tmpFile;
    }

    /**
     * 删除临时文件
     *
     * @param tmpFile 临时文件
     */
    public final void deleteTmpFile(File tmpFile) {
        if (tmpFile != null) {
            if (tmpFile.exists()) {
                if (!tmpFile.delete()) {
                    Logger.e("BackupUIFilter", "deleteTmpFile, tmpFile.delete failed!");
                }
            }
        }
    }

    /**
     * Returns false if the root is empty, no fully completed numeric plugin result exists, or the
     * root directory has been deleted.
     */
    public final boolean saveToDataBaseCompat(Context ctx, String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            Logger.w("BackupUIFilter", "saveToDataBase, mRootPath is null, return false");
            return false;
        }
        BackupRestoreApplication application = (BackupRestoreApplication) ctx.getApplicationContext();
        ArrayList<BackupDataInfo> backupDataInfos = new ArrayList<>();
        if (results.size() > 0) {
            for (PluginResult result : results) {
                // Only plugins that completed every item are recorded; non-numeric plugin IDs are
                // skipped.
                if (result.maxCount == result.completedCount) {
                    int type;
                    try {
                        type = Integer.parseInt(result.pluginId);
                    } catch (NumberFormatException e) {
                        Logger.w("BackupUIFilter", "saveToDataBaseCompat, parse type exception. type: " + result.pluginId);
                        continue;
                    }

                    BackupDataInfo dataInfo = new BackupDataInfo(-1, type,
                            result.maxCount, null, null, null, result.packageName);
                    backupDataInfos.add(dataInfo);
                }
            }
        }

        BackupVersionInfo versionInfo = new BackupVersionInfo(-1, Build.MODEL,
                VersionUtils.getOsName(),
                VersionUtils.getAndroidRelease(),
                Build.VERSION.SDK_INT, OSVersionCompat.getInstance().getApiLevel());
        Logger.i("BackupUIFilter", "saveToDataBase , versionInfo : " + versionInfo);

        boolean isSaveSuccess = false;
        if (!backupDataInfos.isEmpty()) {
            File file = new File(rootPath);
            if (file.exists()) {
                application.setDatabaseDir(rootPath);
                // Non-short-circuit & so the encryption key is saved even if the data save fails;
                // both must succeed.
                isSaveSuccess = BackupDbCompat.getInstance().saveToDataBase(versionInfo, backupDataInfos) &
                        BackupDbCompat.getInstance().saveEncryptKey(BackupCrypto.getRandomKey(),
                                BackupCrypto.getRandomNonce());
            } else {
                Logger.i("BackupUIFilter", "saveToDataBase, mRootPath is deleted, return false");
            }
        }
        return isSaveSuccess;
    }

    @Override
    public void cancel(FilterChain.FilterDispatcher dispatcher, Context mc) throws Exception {
        // Deletion runs on its own thread so cancel returns without waiting for a possibly large
        // directory removal.
        cancelFlag = 1;
        if (!TextUtils.isEmpty(rootPath)) {
            final Thread deleteFileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("BackupUIFilter", "deleteFile mRootPath: " + rootPath);
                    File rootFile = new File(rootPath);
                    FileUtils2.deleteFileOrFolderBasic(rootFile);
                }
            });
            deleteFileThread.start();
        }
        super.cancel(dispatcher, mc);
    }


    @Override
    public void pluginCreated(FilterChain.FilterDispatcher dispatcher, PluginInfo pluginInfo, Bundle bundle, Context mc) throws Exception {
        super.pluginCreated(dispatcher, pluginInfo, bundle, mc);
        // Created once, in the directory taken from the first plugin.
        if (tmpFile == null) {
            tmpFile = createTmpFile(rootPath);
        }
    }

    @Override
    public void allEnd(FilterChain.FilterDispatcher dispatcher, Bundle bundle, Context mc) throws Exception {
        super.allEnd(dispatcher, bundle, mc);
        boolean isSuccess = false;
        Bundle b = new Bundle();
        Context ctx = mc.getApplicationContext();

        // The database is written only when every plugin succeeded, and success requires that
        // write too.
        isSuccess = isAllSuccessful();
        if (isSuccess) {
            isSuccess = saveToDataBaseCompat(ctx, rootPath);
        }
        if (isSuccess) {
            // 删除临时文件，表示备份成功
            deleteTmpFile(tmpFile);
            // 备份成功，更新UI
            b.putInt("percent_visibility", 0);
            b.putBoolean("background_image", true);
            b.putInt("result_image", R.drawable.result_successed);
            b.putInt("result_image_visibility", 0);
            b.putParcelable("mainTitle", new MainTitle(R.string.backup_success));
            b.putParcelable("percent", new PercentTitle(String.format("%d", 100)));
            b.putBoolean("is_success", true);
            //添加停止按钮文本变化
            b.putInt("stop_button_text", R.string.btn_completed);
            String rootString = BackupFileScanner.buildScanResult(
                    ctx, new File(rootPath)).sizeText;
            if (!TextUtils.isEmpty(rootString)) {
                b.putParcelable("subTitle"
                        , BackupFileScanner.getFolderSubTitle(ctx, new File(rootPath)));
            } else {
                b.putInt("subTitle_visibility", 8);
            }
        } else {
            b.putInt("percent_visibility", 0);
            b.putBoolean("background_image", false);
            b.putInt("result_image", R.drawable.result_failed);
            b.putInt("result_image_visibility", 0);
            b.putParcelable("mainTitle", new MainTitle(R.string.backup_fail));
            //添加停止按钮文本变化
            b.putInt("stop_button_text", R.string.exit);
            // A user cancel gets no failure subtitle; otherwise the subtitle blames storage or a
            // write error.
            if (cancelFlag == 0) {
                long availableSpace = 0;
                boolean pathMatched = false;
                PathConstants pathConstants = PathConstants.INSTANCE;
                String internalRoot = pathConstants.getInternalRootPathValue();
                if (rootPath.contains(internalRoot)) {
                    pathMatched = true;
                    availableSpace = StorageSizeUtils.getAvailableSize(internalRoot);
                } else {
                    String externalRoot = pathConstants.getExternalRootPathValue();
                    if (externalRoot != null && rootPath.contains(externalRoot)) {
                        pathMatched = true;
                        availableSpace = StorageSizeUtils.getAvailableSize(externalRoot);
                    }
                }
                SubTitle subTitle = new SubTitle();
                // 300 * 1024 * 1024 = 314572800 bytes; the storage-full text is shown only when
                // the root lies on a known volume.
                if ((availableSpace <= 300 * 1024 * 1024L) && pathMatched) {//可用空间小于300M,提示用户储存空间不足
                    subTitle.setFormatResId(
                            StringIdUtils.chooseStringId(
                                    R.string.backup_complete_summary_storage_full,
                                    R.string.backup_complete_summary_storage_full_new));
                } else { //为了防止空间还有，但是写入失败这种情况
                    subTitle.setFormatResId(R.string.backup_complete_summary_write_error);
                }
                b.putParcelable("subTitle", subTitle);
            } else {
                Logger.v("BackupUIFilter", "allEnd backup failed, is user cancel.");
            }
            Logger.error("BackupUIFilter", "allEnd backup failed, delete all files:" + rootPath);
            File rootFile = new File(rootPath);
            // On any failure the whole backup directory is removed, including after a cancel.
            FileUtils2.deleteFileOrFolderBasic(rootFile);
        }
        b.putInt("stop_button_text_enable", 1);
        b.putInt("in_process", 0);
        b.putInt("is_cancel", cancelFlag);
        callback.onComplete(b);
        Logger.d("BackupUIFilter", "allEnd bundle" + bundle);
        pluginRunner.remove(getFilterName());

        // Assumes rootPath contains "Backup"; without it, indexOf gives -1 and substring throws.
        String backupPath = rootPath.substring(0, rootPath.indexOf("Backup")) + "Backup";
        MediaFileScanCompat.getInstance().scanMedia(backupPath, 1);
        AppDataServiceCompat.getInstance().stopService();
        LinearMotorVibratorCompat.getInstance().vibrate();
        BackupCrypto.resetKeyValue();
        StatusManagerCompat.getInstance().setChangeoverStatus("0");
    }

    @Override
    public void startTask(TransferData taskParams, AbsPluginProcessor absPluginProcessor) {
        // The backup config is loaded before the shared startTask runs the processor.
        absPluginProcessor.getBackupConfig();
        super.startTask(taskParams, absPluginProcessor);
    }

    public File tmpFile;
}
