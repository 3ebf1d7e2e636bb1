// Stand-in for the phone on the other end of the cable (a host the cable transfer talks to): the
// MTP responder of its shared storage, served from a folder of this machine. android.mtp.MtpDevice
// reaches it in the runs (Robolectric has no MTP device).
package mtp.host

import java.io.File

/**
 * The storage under [root]. Each file or folder gets an object handle the first time it is
 * listed; the storage root's handle is -1 (MTP's 0xFFFFFFFF), as MtpDevice callers pass it.
 */
class MtpHostDevice(private val root: File) {
    private val handles = HashMap<File, Int>()
    private val files = HashMap<Int, File>()

    fun storageIds(): IntArray = intArrayOf(STORAGE_ID)

    /** The handles of the objects directly under [parent]; null for an unknown parent or a file. */
    @Synchronized
    fun objectHandles(storageId: Int, parent: Int): IntArray? {
        if (storageId != STORAGE_ID) {
            return null
        }
        val dir = if (parent == ROOT || parent == 0) root else files[parent] ?: return null
        val children = dir.listFiles() ?: return null
        return children.sortedBy { it.name }.map { handleOf(it) }.toIntArray()
    }

    @Synchronized
    fun name(handle: Int): String? = files[handle]?.name

    @Synchronized
    fun size(handle: Int): Long = files[handle]?.length() ?: 0L

    /** Copies the object's bytes to [destPath]; false for an unknown handle or a folder. */
    fun importFile(handle: Int, destPath: String): Boolean {
        val src = synchronized(this) { files[handle] } ?: return false
        if (!src.isFile) {
            return false
        }
        src.copyTo(File(destPath), overwrite = true)
        return true
    }

    private fun handleOf(file: File): Int = handles.getOrPut(file) {
        val handle = handles.size + 1
        files[handle] = file
        handle
    }

    companion object {
        const val STORAGE_ID = 0x10001
        const val ROOT = -1

        /** The device on the cable now; null while nothing is plugged in. */
        @Volatile
        @JvmStatic
        var attached: MtpHostDevice? = null
    }
}
