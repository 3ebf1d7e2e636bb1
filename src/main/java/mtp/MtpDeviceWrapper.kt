/*
 * Resolves a slash-separated relative path on an MTP device to an object handle, then copies that
 * object to a local file. findHandle walks the folder path one level at a time. At each level it
 * lists children with getObjectHandles and matches names from getObjectInfo, caching every folder
 * it finds as a CommandNode under root so later lookups skip those listings. importFile calls
 * findHandle, prepares the destination and copies the object with MtpDevice.importFile. The
 * volatile closed and importing flags let close() run on another thread; while an import is in
 * flight, the importing thread closes the device at its next check instead.
 */
package mtp

import android.mtp.MtpDevice
import app.log.Logger
import java.io.File

/**
 * Mtp 设备包装类，专注于 handle 的缓存
 */
class MtpDeviceWrapper(val mtpDevice: MtpDevice) {
    /**
     * Handle -1 is passed to getObjectHandles as the parent, which lists objects at the storage
     * root; folder nodes found during lookups are added beneath this node.
     */
    val root = CommandNode("root", -1)
    /**
     * Only the first storage id is used; it is null when the device reported none, and findHandle
     * queries again in that case.
     */
    var storageId: Int? = null
    // 父文件夹相对路径与对应的 handle
    val objHandlerMap = HashMap<String, Int>()
    @Volatile
    var closed = false // 线程可见性，防止 device 未关闭
    /**
     * True while importFile runs, so close() leaves closing the device to the importing thread.
     */
    @Volatile
    var importing = false

    init {
        storageId = mtpDevice.storageIds?.firstOrNull()
    }

    /**
     * Marks the wrapper closed; the device is closed here only when no import is running.
     */
    fun close() {
        closed = true
        Logger.debug("MtpDeviceWrapper", "close")
        if (!importing) {
            mtpDevice.close()
            Logger.debug("MtpDeviceWrapper", "close step0")
        }
    }

    /**
     * 从构建好的 tree 中根据路径查找 handle，如果 tree 中没有相应路径，就从远程枚举直到找到
     */
    fun findHandle(srcFile: String): Int {
        /**
         * 相对路径，分两部分，前一部分是目录，后一部分是文件名，
         */
        val slashIndex = srcFile.lastIndexOf(File.separator)
        // For "DCIM/Camera/a.jpg", parentPath is "DCIM/Camera" and fileName is "a.jpg"; a path
        // with no separator makes substring(0, -1) throw.
        val parentPath = srcFile.substring(0, slashIndex)
        val fileName = srcFile.substring(slashIndex + 1)
        
        Logger.debug("MtpDeviceWrapper","getHandlerByPath $parentPath $fileName")
        // 判断是否在缓存中
        if (objHandlerMap.containsKey(parentPath)) {
            // Format 0 lists objects of every format; file lists are never cached, so each lookup
            // lists the folder again.
            val files  = mtpDevice.getObjectHandles(storageId!!, 0, objHandlerMap[parentPath]!!)
            if (files == null || files.isEmpty()) {
                return -1
            }
            for (f in files) {
                // Checked before each getObjectInfo round trip so that a close() from another
                // thread stops the scan early.
                if (closed){
                    mtpDevice.close()
                    Logger.debug("MtpDeviceWrapper","getHandlerByPath close step1")
                    return -1
                }
                val name = mtpDevice.getObjectInfo(f)?.name
                if (name == fileName) {
                    return f
                }
            }
            return -1
        }
        /**
         *逐级向下，找到每一级的 handle
         */
        val names = parentPath.split(File.separator)
        // Each segment reuses a cached child node when present; otherwise the current folder is
        // listed, and the first child with a matching name is cached and becomes cur.
        var cur = root
        for (name in names) {
            val child = cur.getChild(name)
            if (child != null) {
                cur = child
            } else {
                if (storageId == null) {
                    if (closed){
                        mtpDevice.close()
                        Logger.debug("MtpDeviceWrapper","getHandlerByPath close step2")
                        return -1
                    }
                    storageId = mtpDevice.storageIds?.firstOrNull()
                }
                if (storageId == null) {
                    return -1
                }
                if (closed){
                    mtpDevice.close()
                    Logger.debug("MtpDeviceWrapper","getHandlerByPath close step3")
                    return -1
                }
                // An empty listing or a segment with no matching child ends the lookup with -1.
                val children = mtpDevice.getObjectHandles(storageId!!, 0, cur.handler)
                if (children == null || children.isEmpty()) {
                    return -1
                }
                var found = false
                for (h in children) {
                    if (closed){
                        mtpDevice.close()
                        Logger.debug("MtpDeviceWrapper","getHandlerByPath close step4")
                        return -1
                    }
                    val n = mtpDevice.getObjectInfo(h)?.name
                    if (n == name) {
                        Logger.debug("MtpDeviceWrapper","getHandlerByPath " + name + " -> " + h)
                        val node = CommandNode(name, h)
                        cur.addChild(node)
                        cur = node
                        found = true
                        break
                    }
                }
                if (!found) {
                    return -1
                }
            }
        }
        // 从 cur 开始搜索文件
        if (closed){
            mtpDevice.close()
            Logger.debug("MtpDeviceWrapper","getHandlerByPath close step5")
            return -1
        }
        val files  = mtpDevice.getObjectHandles(storageId!!, 0, cur.handler)
        if (files == null || files.isEmpty()) {
            return -1
        }
        // The first object whose name equals fileName is returned; later duplicates are never
        // reached.
        for (f in files) {
            if (closed){
                mtpDevice.close()
                Logger.debug("MtpDeviceWrapper","getHandlerByPath close ste6")
                return -1
            }
            val name = mtpDevice.getObjectInfo(f)?.name
            if (name == fileName) {
                return f
            }
        }
        return -1
    }

    /**
     * 从 native 源路径复制到 native 目标路径，如果过程正常返回文件大小，否则返回 0
     */
    fun importFile(srcFile: String, destFile: String): Long {
        // Set first so that a concurrent close() leaves closing the device to this thread.
        importing = true
        if (closed){
            mtpDevice.close()
            Logger.debug("MtpDeviceWrapper","importFile close step1")
            return 0
        }
        val handler = findHandle(srcFile)
        if (handler == -1) {
            Logger.error("MtpDeviceWrapper","importFile file not found")
            importing = false
            return 0
        }
        // Parent folders and an empty destination file are created before the copy; deleteOnExit
        // also registers the file for deletion when the VM exits.
        val file = File(destFile)
        val parent = file.getParentFile()
        if (parent != null && !parent.exists()) {
            parent.mkdirs()
        }
        file.deleteOnExit()
        file.createNewFile()
        if (closed){
            mtpDevice.close()
            Logger.debug("MtpDeviceWrapper","importFile close step2")
            return 0
        }
        val status = mtpDevice.importFile(handler, destFile)
        Logger.debug("MtpDeviceWrapper","importFile $status")
        if (closed){
            mtpDevice.close()
            Logger.debug("MtpDeviceWrapper","importFile close step3")
        }
        // 操作完成
        importing = false
        // The result is the destination's length, so a successful status with a missing file still
        // yields 0.
        return if (status) {
            val f = File(destFile)
            if (f.exists() && f.isFile) {
                f.length()
            } else 0
        } else 0
    }

    /**
     * True once a storage id has been found, either at construction or during a lookup.
     */
    fun hasStorage(): Boolean {
        return storageId != null
    }

    companion object
}
