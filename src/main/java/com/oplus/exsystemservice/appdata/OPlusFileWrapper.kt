/*
 * A Parcelable file entry with a type, path and length, all held by BaseFileWrapper. It adds a
 * masked toString and a CREATOR that rebuilds instances from a parcel. It is open so that
 * FileWrapperContainTime can add fields to the end of its parcel layout.
 */
package com.oplus.exsystemservice.appdata

import android.os.Parcel
import android.os.Parcelable
import app.log.Logger
import com.oplus.backuprestore.compat.exsystemservice.appdata.BaseFileWrapper

open class OPlusFileWrapper : BaseFileWrapper {
    constructor(type: Int, path: String?, length: Long) : super(type, path, length)

    constructor(parcelIn: Parcel) : super(parcelIn)

    /**
     * The whole string, path included, passes through Logger.mask. Subclasses that append
     * super.toString() therefore get the masked form.
     */
    override fun toString(): String {
        return Logger.mask("OPlusFileWrapper{" +
                "type=" + type +
                ", path=" + path +
                ", length=" + length +
                '}')
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OPlusFileWrapper> = object : Parcelable.Creator<OPlusFileWrapper> {
            override fun createFromParcel(parcel: Parcel): OPlusFileWrapper {
                return OPlusFileWrapper(parcel)
            }

            override fun newArray(size: Int): Array<OPlusFileWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
