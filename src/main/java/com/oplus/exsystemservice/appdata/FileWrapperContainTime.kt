/*
 * A Parcelable file entry that adds a last-modified time to OPlusFileWrapper's type, path and
 * length. The parcel constructor, writeToParcel and CREATOR share one layout: first the parent's
 * fields, then the time as a long.
 */
package com.oplus.exsystemservice.appdata

import android.os.Parcel
import android.os.Parcelable

class FileWrapperContainTime : OPlusFileWrapper {

    /**
     * The parcel constructor is the only constructor and always overwrites this value, so -1
     * appears only if the parcel held -1.
     */
    var lastModifiedTime: Long = -1

    /**
     * Reads the type as an int, the path as a string and the length as a long, then reads the
     * time. This must mirror writeToParcel, which writes the parent's fields first.
     */
    constructor(parcelIn: Parcel) : super(parcelIn.readInt(), parcelIn.readString(), parcelIn.readLong()) {
        lastModifiedTime = parcelIn.readLong()
    }

    override fun toString(): String {
        return "FileWrapperContainTime{" +
                "mLastModifiedTime=" + lastModifiedTime +
                ", " + super.toString() +
                '}'
    }

    /**
     * The time must be written after super's fields so that the constructor reads it back at the
     * same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(lastModifiedTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileWrapperContainTime> = object : Parcelable.Creator<FileWrapperContainTime> {
            override fun createFromParcel(inParcel: Parcel): FileWrapperContainTime {
                return FileWrapperContainTime(inParcel)
            }

            override fun newArray(size: Int): Array<FileWrapperContainTime?> {
                return arrayOfNulls(size)
            }
        }
    }
}
