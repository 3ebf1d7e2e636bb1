package plugin.pc;

import android.content.Context;

import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper;
import com.oplus.melsaren.msg.MessageFactory;

import java.io.File;
import java.util.List;

import app.backup.BackupPaths;
import app.log.Logger;
import plugin.process.AbsPluginProcessor;

/**
 * The processor of a backup or restore that a PC tool drives over the cable (source
 * "PCBackupRestore"): its folder is the PC tool's folder of BackupPaths, and the files of each
 * backed-up app are announced to the PC as file messages.
 */
public class PcBackupProcessor extends AbsPluginProcessor {
    private static final String TAG = "PcBackupProcessor";
    public static final int SOURCE_FLAG = 4;

    public PcBackupProcessor(Context context, int brType) {
        super(context, brType);
    }

    @Override
    public void prepareConfig() {
        Logger.d(TAG, "prepareConfig " + BackupPaths.getBackupDir());
    }

    @Override
    public String getBackupDir() {
        return BackupPaths.getBackupDir();
    }

    @Override
    public String getSource() {
        return "PCBackupRestore";
    }

    @Override
    public int getSourceFlag() {
        return SOURCE_FLAG;
    }

    /** Sends one file message per file an app's backup wrote: the APK, its splits and the data archive. */
    public void sendFileInfoWrappers(List<ApplicationFileInfoWrapper> fileInfoWrappers) {
        if (fileInfoWrappers == null) {
            return;
        }
        for (ApplicationFileInfoWrapper wrapper : fileInfoWrappers) {
            sendFile(wrapper.mApkFileDest, wrapper.mApkFileSrc);
            if (wrapper.mSplitApkFileDest != null) {
                for (int i = 0; i < wrapper.mSplitApkFileDest.length; i++) {
                    String src = wrapper.mSplitApkFileSrc != null && i < wrapper.mSplitApkFileSrc.length
                            ? wrapper.mSplitApkFileSrc[i] : null;
                    sendFile(wrapper.mSplitApkFileDest[i], src);
                }
            }
            sendFile(wrapper.mDataFileSrc, null);
        }
    }

    private void sendFile(String path, String originPath) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        File file = new File(path);
        sendMessage(MessageFactory.INSTANCE.createFileMessage(file, path, originPath, file.getParent(), SOURCE_FLAG));
    }
}
