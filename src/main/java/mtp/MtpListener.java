package mtp;

import androidx.annotation.NonNull;

import com.oplus.mtp.MtpSendInfo;

import java.io.File;

/**
 * The receiving side of a cable transfer (FileServer) under the names it implements; each of
 * ReceiveCallback's calls reaches the matching one.
 */
public interface MtpListener extends ReceiveCallback {
    void onMtpStateChanged(int oldState, int newState);

    @NonNull
    String getMtpTargetPath(@NonNull MtpSendInfo mtpSendInfo);

    /** result "0": imported; isRelative: the file was there already (no bytes counted). */
    void onMtpFileSent(@NonNull String result, @NonNull MtpSendInfo mtpSendInfo, boolean isRelative, File fileMtpResult);

    boolean isServerRunning();

    void reportProgress(float progress);

    @Override
    default boolean isRunning() {
        return isServerRunning();
    }

    @NonNull
    @Override
    default String getTempPath(@NonNull MtpSendInfo sendInfo) {
        return getMtpTargetPath(sendInfo);
    }

    @Override
    default void onSpeedChanged(float readSpeed) {
        reportProgress(readSpeed);
    }

    @Override
    default void onReceivedOneMtpPacketFinished(@NonNull String result, @NonNull MtpSendInfo sendInfo, boolean isDownloadSuccess, File fileResult) {
        onMtpFileSent(result, sendInfo, isDownloadSuccess, fileResult);
    }
}
