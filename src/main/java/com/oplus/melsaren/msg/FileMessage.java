/*
 * Describes one file to send: the local File, a target path and a source code, plus an optional
 * token, FileInfo, MD5 flag and string extras. The Builder collects these values and build()
 * applies them through setters, leaving status and extras for later calls. getTargetPath decides
 * on each call whether the stored target path is used as is or passed through PathConvertCompat,
 * and both toString and writeToParcel go through it. A Parcel carries only the file, the resolved
 * target path and the source.
 */
package com.oplus.melsaren.msg;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.oplus.backuprestore.compat.pathconvert.PathConvertCompat;
import com.oplus.melsaren.file.transfer.FileInfo;

import app.filter.AbstractSender;
import app.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileMessage extends AbstractSender implements Parcelable {
    private static final String TAG = "MelsaRenTAG FileMessage";

    public final File file;
    public final String targetPath;
    public FileInfo fileInfo;
    public int status;
    public final int source;
    public String originPath;
    public String sourcePath;
    public boolean checkMd5;
    /**
     * Created empty in the constructor and returned by getExtras as the live map, so changes made
     * through that map skip the empty-key and empty-value checks in putExtra.
     */
    public Map<String, String> extras;
    /** 0 for a file; commands are 1. */
    public int messageType;

    private FileMessage(File file, String targetPath, int source) {
        this.file = file;
        this.targetPath = targetPath;
        this.source = source;
        this.extras = new HashMap<>();
    }

    /**
     * A null or empty key is rejected with a warning and yields null, the same result as a missing
     * key.
     */
    public String getExtra(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.w(TAG, "Key is empty, please check that!");
            return null;
        }

        return extras.get(key);
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public File getFile() {
        return file;
    }

    public String getTargetPath() {
        // When sourcePath is set and equals originPath, the raw targetPath is returned. Otherwise,
        // including when sourcePath is null or empty, PathConvertCompat.replacePkgName is applied
        // with originPath.
        if (!TextUtils.isEmpty(sourcePath) && sourcePath.equals(originPath)) {
            return targetPath;
        }
        PathConvertCompat convertCompat = PathConvertCompat.getInstance();
        return convertCompat.replacePkgName(targetPath, originPath);
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public int getStatus() {
        return status;
    }

    public int getSource() {
        return source;
    }

    public void putExtra(String key, String value) {
        // putExtra never stores a null or empty key or value; such entries are dropped with a
        // warning.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Logger.w(TAG, "Key or value is empty, please check that!");
            return;
        }

        extras.put(key, value);
    }

    public void setCheckMd5(boolean checkMd5) {
        this.checkMd5 = checkMd5;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FileMessage [");
        if (file != null) {
            sb.append("mFile").append("=").append(file).append(", ");
        }
        if (targetPath != null) {
            sb.append("mTargetPath").append("=").append(getTargetPath()).append(", ");
        }
        String token = getToken();
        if (token != null) {
            sb.append("mToken").append("=").append(token).append(", ");
        }
        sb.append("mSource").append("=").append(source).append(", ");
        if (fileInfo != null) {
            sb.append("mFileInfo").append("=").append(fileInfo).append(", ");
        }
        sb.append("checkMd5=").append(checkMd5).append("]");
        return Logger.format(sb.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeSerializable(file);
        // Writes the path already resolved by getTargetPath, not the raw field, so the receiver
        // gets the converted form.
        dest.writeString(getTargetPath());
        dest.writeInt(source);
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) {
            File file = (File) source.readSerializable();
            String targetPath = source.readString();
            int dataSource = source.readInt();
            // Token, FileInfo, checkMd5, extras, status and the origin and source paths are not in
            // the Parcel and come back unset.
            return new FileMessage(file, targetPath, dataSource);
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };

    /**
     * Values are read only in build(). checkMd5 and fileInfo have no setters and are assigned
     * through their public fields.
     */
    public static class Builder {
        public String token;
        public File file;
        public String targetPath;
        public int source;
        public boolean checkMd5;
        public FileInfo fileInfo;
        public String originPath;
        public String sourcePath;

        public FileMessage build() {
            FileMessage fileMessage = new FileMessage(file, targetPath, source);
            // The token goes through the inherited setter, since FileMessage declares no token
            // field of its own.
            fileMessage.setToken(token);
            fileMessage.setCheckMd5(checkMd5);
            fileMessage.setFileInfo(fileInfo);
            fileMessage.setOriginPath(originPath);
            fileMessage.setSourcePath(sourcePath);
            return fileMessage;
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public void setTargetPath(String targetPath) {
            this.targetPath = targetPath;
        }

        public void setOriginPath(String originPath) {
            this.originPath = originPath;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
