package com.oplus.backup.sdk.common.utils;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app's files for a backup or a clone: apk, data, obb and external folders, where they come from and go to.
 */
public class ApplicationFileInfoWrapper implements Parcelable {
    public String mPackageName;
    public String mApkFileSrc;
    public String mApkFileDest;
    /** The split APKs of the app and where each goes (same order). */
    public String[] mSplitApkFileSrc;
    public String[] mSplitApkFileDest;
    public String mDataFileSrc;
    public String mDataFileSplit;
    public String mDataReplace;
    public String mObbFolder;
    public String[] mExFolder;
    public String[] mExTargetFolder;
    public long mSize;
    public ApplicationInfo mApplicationInfo;
    public String mBackupPath;
    public String mAndroidDataFolder;
    public String mAndroidDataTargetFolder;
    public int version;

    public ApplicationFileInfoWrapper() {
    }

    protected ApplicationFileInfoWrapper(Parcel in) {
        mPackageName = in.readString();
        mApkFileSrc = in.readString();
        mApkFileDest = in.readString();
        mSplitApkFileSrc = in.createStringArray();
        mSplitApkFileDest = in.createStringArray();
        mDataFileSrc = in.readString();
        mDataFileSplit = in.readString();
        mDataReplace = in.readString();
        mObbFolder = in.readString();
        mExFolder = in.createStringArray();
        mExTargetFolder = in.createStringArray();
        mSize = in.readLong();
        mApplicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        mBackupPath = in.readString();
        mAndroidDataFolder = in.readString();
        mAndroidDataTargetFolder = in.readString();
        version = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mApkFileSrc);
        dest.writeString(mApkFileDest);
        dest.writeStringArray(mSplitApkFileSrc);
        dest.writeStringArray(mSplitApkFileDest);
        dest.writeString(mDataFileSrc);
        dest.writeString(mDataFileSplit);
        dest.writeString(mDataReplace);
        dest.writeString(mObbFolder);
        dest.writeStringArray(mExFolder);
        dest.writeStringArray(mExTargetFolder);
        dest.writeLong(mSize);
        dest.writeParcelable(mApplicationInfo, flags);
        dest.writeString(mBackupPath);
        dest.writeString(mAndroidDataFolder);
        dest.writeString(mAndroidDataTargetFolder);
        dest.writeInt(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApplicationFileInfoWrapper> CREATOR = new Creator<ApplicationFileInfoWrapper>() {
        @Override
        public ApplicationFileInfoWrapper createFromParcel(Parcel in) {
            return new ApplicationFileInfoWrapper(in);
        }

        @Override
        public ApplicationFileInfoWrapper[] newArray(int size) {
            return new ApplicationFileInfoWrapper[size];
        }
    };

    @Override
    public String toString() {
        return "ApplicationFileInfoWrapper{pkg=" + mPackageName + ", apk=" + mApkFileSrc + ", data=" + mDataFileSrc + ", size=" + mSize + "}";
    }
}
