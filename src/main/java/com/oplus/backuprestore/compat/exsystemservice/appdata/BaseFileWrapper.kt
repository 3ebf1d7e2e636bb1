/*
 * Parcelable base holding a file's type, path and length, written to and rebuilt from a Parcel in
 * that same order.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.Parcel
import android.os.Parcelable

abstract class BaseFileWrapper: Parcelable {
    var type: Int = -1
    var path: String? = ""
    var length :Long = 0L

    constructor(type: Int, path :String?, length : Long){
        this.type = type
        this.path = path
        this.length = length
    }

    /**
     * Reads must stay in the order writeToParcel writes, int then String then long, or the fields
     * come back shifted.
     */
    constructor(parcelIn: Parcel) {
      type =  parcelIn.readInt()
      path = parcelIn.readString()
      length = parcelIn.readLong()
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(path)
        dest.writeLong(length)
    }

    override fun toString(): String {
        return "BaseFileWrapper{" +
                "type=" + type +
                ", path=" + path +
                ", length=" + length +
                '}'
    }
}
