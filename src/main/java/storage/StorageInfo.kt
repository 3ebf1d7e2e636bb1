/*
 * Describes one storage volume by its path, flags and state text. isMounted is true only when
 * state equals Environment.MEDIA_MOUNTED.
 */
package storage

import android.os.Environment

class StorageInfo(val path: String) {
    var removable = false
    var emulated = false
    var state= ""
    val isMounted: Boolean
        get() = Environment.MEDIA_MOUNTED == state

    override fun toString(): String {
        return "StorageInfo(path=$path, state=$state, isRemovable=$removable, isEmulated=$emulated )"
    }
}
