/*
 * Creates, moves, copies, deletes and measures files and folder trees on the local file system,
 * mostly by recursing over File.listFiles or File.list. The folder move and the permission-aware
 * folder copy first create their target folder through mkdirsWithPermissionAndCallback. They can
 * then apply a mode, uid and gid to each entry through FileUtilsCompat's chmod, passing any
 * nonzero chmod result to an optional PermissionFailCallback without stopping the walk.
 * Single-file copies go through buffered streams or NIO channels, and the folder copies call them
 * once per child file. The object keeps no mutable state; the only shared value is a
 * caller-supplied AtomicLong. The short functions at the end, apart from the two name checks,
 * forward to the fuller ones with fixed or default arguments.
 */
package app.log

import androidx.annotation.VisibleForTesting
import com.oplus.backuprestore.common.utils.FileUtilsCompat
import stream.AppConfOutputStream
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong

/**
 * 文件名称:            FileUtils2
 * 功能描述:            本文件负责文件操作方法
 */
object FileUtils2 {
    /**
     * Tag passed to every Logger call in this object.
     */
    private const val TAG = "FileUtils"

    /**
     * 功能描述:           判断目录是不是空，比如判断oldLogs是不是空
     */
    @JvmStatic
    fun isFolderEmpty(folder: File?): Boolean {
        // A folder counts as empty when it holds no regular file at any depth, so a tree made only
        // of nested empty folders returns true. A null or missing path also returns true.
        folder?.let { fileNonNull ->
            if (fileNonNull.exists()) {
                if (fileNonNull.isFile) {
                    return false
                } else {
                    // A null listing, which File.listFiles gives for a folder it cannot read, is
                    // reported as empty.
                    fileNonNull.listFiles()?.let {
                        for (item in it) {
                            // One nonempty child is enough, and the loop stops at the first one.
                            if (!isFolderEmpty(item)) {
                                return false
                            }
                        }
                    } ?: return true
                }
            } else {
                return true
            }
        } ?: return true
        // Reached when every child was empty, including a folder with no children at all.
        return true
    }

    /**
     * 权限设置失败的回调
     */
    interface PermissionFailCallback {
        /**
         * Called once for each path whose chmod returns nonzero. It receives the mode and gid that
         * were tried, but not the uid.
         */
        fun onPermissionFailed(path: String, mode: Int, gid: Int)
    }

    /** 备份恢复独有方法
     * 创建目录并设置权限
     * 如果路径已存在，直接赋权，返回 false.
     * 如果路径新建成功，直接赋权，返回 true.
     * 否则递归创建父目录，父目录可用且最终创建文件夹成功时赋权，返回 true.
     * 父目录不可用或最终创建文件夹失败，返回 false.
     */
    @JvmStatic
    @JvmOverloads
    fun mkdirsWithPermissionAndCallback(file: File, needSetPermission: Boolean, mode: Int, uid: Int, gid: Int, failCallback: PermissionFailCallback? = null): Boolean {
        // Without permissions this is plain File.mkdirs, so false also comes back when the folder
        // already exists.
        if (!needSetPermission) {
            return file.mkdirs()
        }

        // check exists
        if (file.exists()) {
            // try set permission
            if (FileUtilsCompat.getInstance().chmod(file.getAbsolutePath(), mode, uid, gid) != 0) {
                failCallback?.onPermissionFailed(file.absolutePath, mode, gid)
            }
            // An existing path returns false even after chmod is tried, in line with mkdirs. The
            // callers in this object only log that false and carry on, so merging into an existing
            // folder still works.
            return false
        }

        // check parent exists
        if (file.mkdir()) {
            // try set permission
            if (FileUtilsCompat.getInstance().chmod(file.getAbsolutePath(), mode, uid, gid) != 0) {
                failCallback?.onPermissionFailed(file.absolutePath, mode, gid)
            }
            // Succeeds only when the parent already existed; otherwise the code goes on to build
            // the missing parent chain.
            return true
        }

        // The canonical form removes '.' and '..' steps and resolves links, so parentFile walks
        // the real ancestors. An IOException while resolving ends the call with false.
        val canonFile = try {
            file.canonicalFile
        } catch (e: IOException) {
            return false
        }

        val parent = canonFile?.parentFile
        // Recurses up the parent chain, giving each newly made ancestor the same mode, uid and
        // gid. The parent is usable if it was just made or already exists, because the recursive
        // call returns false for an existing one. Example: for /a/b/c with only /a present, the
        // call for /a/b makes b and returns true. Then c is made, and both b and c get chmod.
        if (parent != null &&
                (mkdirsWithPermissionAndCallback(parent, true, mode, uid, gid, failCallback) || parent.exists()) &&
                canonFile.mkdir()) {
            if (FileUtilsCompat.getInstance().chmod(canonFile.getAbsolutePath(), mode, uid, gid) != 0) {
                // The callback gets the path as it was passed in, not its canonical form.
                failCallback?.onPermissionFailed(file.absolutePath, mode, gid)
            }
            return true
        }
        // Reached when there is no parent, the parent cannot be made, or the final mkdir fails.
        return false
    }

    /**
     * 判断当前指定目录是否存在，若不存在，则尝试创建
     *
     * @param file 目录
     * @param trueIfExist 目录已存在时是否返回 true
     * @return 是否创建成功
     */
    @JvmStatic
    @JvmOverloads
    fun mkdirsFast(file: File?, trueIfExist: Boolean = false): Boolean {
        if (file == null) {
            return false
        }

        // mkdirs returns true only when it made the folder on this call, so an existing folder
        // falls through to the checks below.
        var fileCanWrite = file.mkdirs()
        if (fileCanWrite) {
            return true
        }

        // A path that is not a regular file is either an existing folder or something that could
        // not be created. Only trueIfExist lets an existing folder count as success.
        if (!file.isFile) {
            if (!trueIfExist) {
                return false
            }

            if (file.isDirectory && file.exists()) {
                return true
            }

            return false
        }

        // 存在同名问题文件，记录时间戳，改名保存
        val lastModified = file.lastModified()

        // 重命名文件
        val reNamedFile = File(file.absolutePath + lastModified)
        // A regular file that blocks the path is moved aside under its path with lastModified
        // appended. Example: a file named log with lastModified 12345 becomes log12345. The moved
        // file is kept, not deleted.
        if (!file.renameTo(reNamedFile)) {
            // 重命名失败
            Logger.d(TAG, "file.renameTo false, " + reNamedFile)
            // If the blocking file cannot be moved aside, no folder is created.
            return false
        }

        // 重命名成功
        fileCanWrite = file.mkdirs()
        // The renamed file stays in place even when this second mkdirs fails.
        if (!fileCanWrite) {
            Logger.w(TAG, "mkdirsFast, mkdirs failed!")
            return false
        }

        return true
    }

    /**
     * 本方法负责将srcFolder递归移动到destFolder
     * 注意：目前会覆盖同名文件
     * @param srcFolder 源文件路径
     * @param destFolder 目标路径
     * @param setUid 预期设置目标文件夹及子文件、子目录的文件权限-uid
     * @param setGid 预期设置目标文件夹及子文件、子目录的文件权限-gid
     * @return
     */
    @JvmStatic
    @JvmOverloads
    fun renameFolderAndSetPermission(srcFolder: String?, destFolder: String?,
                                     setUid: Int, setGid: Int,
                                     needSetPermission: Boolean,
                                     failCallback: PermissionFailCallback? = null): Boolean {
        // Null or empty paths stop here before anything on disk is touched.
        if (srcFolder.isNullOrEmpty() || destFolder.isNullOrEmpty()) {
            return false
        }
        // 02770
        val mode = 1528
        // renameFileIfExist first moves a regular file that sits at destFolder out of the way, so
        // that a folder can be made there; its result is not checked. A false from
        // mkdirsWithPermissionAndCallback is only logged, because an existing target folder also
        // gives false and the move must still merge into it.
        try {
            // 判断目标文件是否存在，如果存在则重命名
            renameFileIfExist(destFolder)
            // 创建目标文件夹
            if (!mkdirsWithPermissionAndCallback(File(destFolder), needSetPermission, mode, setUid, setGid, failCallback)) {
                // 重命名后的路径mkdirs failed
                Logger.x(TAG, "renameFolderAndSetPermission, mkdirs fail! path:$destFolder")
            }

            // 遍历源文件夹
            val srcFile = File(srcFolder)
            // A source that is missing, not a folder, or unreadable lists as null and returns
            // false. By this point destFolder may already have been created.
            val listFiles = srcFile.listFiles() ?: return false
            // A child that fails to move is logged and skipped, so a true result does not mean
            // every file moved.
            for (srcFileChild in listFiles) {
                // 拼接目标文件路径
                val destPathChild = "$destFolder${File.separator}${srcFileChild.name}"
                val destFileChild = File(destPathChild)
                // 文件，修改目录+赋权
                if (srcFileChild.isFile) {
                    // On success the moved file at its new path gets chmod when needSetPermission
                    // is set.
                    val renameSuccess = srcFileChild.renameTo(destFileChild)
                    if (renameSuccess) {
                        if (needSetPermission) {
                            if (FileUtilsCompat.getInstance().chmod(destFileChild.absolutePath, mode, setUid, setGid) != 0) {
                                failCallback?.onPermissionFailed(destFileChild.absolutePath, mode, setGid)
                            }
                        }
                        continue
                    }

                    // 如果重命名失败，可能是目标文件已经存在，则先删除后再重命名
                    if (destFileChild.exists()) {
                        // Deleting the existing target and then retrying renameTo is how a move
                        // overwrites a file with the same name.
                        if (destFileChild.delete()) {
                            if (srcFileChild.renameTo(destFileChild)) {
                                if (needSetPermission) {
                                    if (FileUtilsCompat.getInstance().chmod(destFileChild.absolutePath, mode, setUid, setGid) != 0) {
                                        failCallback?.onPermissionFailed(destFileChild.absolutePath, mode, setGid)
                                    }
                                }
                            } else {
                                Logger.x(TAG, "rename fail after delete exist file. newFile:${destFileChild.absolutePath}")
                            }
                        } else {
                            Logger.x(TAG, "rename fail or delete exist file. exists:${destFileChild.exists()}, newFile:${destFileChild.absolutePath}")
                        }
                    } else {
                        Logger.x(TAG, "rename fail or delete exist file. exists:${destFileChild.exists()}, newFile:${destFileChild.absolutePath}")
                    }
                } else if (srcFileChild.isDirectory) {
                    // 文件夹，递归
                    renameFolderAndSetPermission(srcFileChild.absolutePath, destFileChild.absolutePath, setUid, setGid, needSetPermission, failCallback)
                }
            }
            // True once the loop ends. The results of the child moves and the recursive calls do
            // not change it, and nothing here deletes the emptied source folders.
            return true
        } catch (e: Exception) {
            Logger.d(TAG, "renameFolderAndSetPermission, exception. src:$srcFolder -> dst:$destFolder, e:${e.message}")
            // Any exception, including one thrown from a deeper recursive call, ends the whole
            // move with false. Entries already moved stay at the target.
            return false
        }
    }

    /**
     * 功能描述: 递归修改文件夹和文件，修改为目标权限
     */
    @JvmStatic
    @JvmOverloads
    fun setPermissionRecursive(
        file: File,
        mode: Int,
        uid: Int,
        gid: Int,
        failCallback: PermissionFailCallback? = null
    ) {
        // Walks the tree depth first and runs chmod on a folder before its children. Each failure
        // is reported on its own and does not stop the walk.
        if (file.exists()) {
            if (file.isDirectory) {
                if (FileUtilsCompat.getInstance().chmod(file.absolutePath, mode, uid, gid) != 0) {
                    failCallback?.onPermissionFailed(file.absolutePath, mode, gid)
                }
                // A null listing from an unreadable folder is skipped, so its contents are left
                // unchanged.
                val clidFiles = file.listFiles()
                if (null != clidFiles) {
                    for (clidItem in clidFiles) {
                        setPermissionRecursive(clidItem, mode, uid, gid, failCallback)
                    }
                }
            } else if (file.isFile) {
                // Entries that are neither a regular file nor a folder get no chmod.
                if (FileUtilsCompat.getInstance().chmod(file.absolutePath, mode, uid, gid) != 0) {
                    failCallback?.onPermissionFailed(file.absolutePath, mode, gid)
                }
            }
        } else {
            // A missing path is only logged and does not reach the callback.
            Logger.x(TAG, "setPermissionRecursive , file not exist , check ! $file")
        }
    }

    /**
     * 递归删除指定目录下的空目录
     * 注意：传进来的目录将会被删除，因此注意传参
     *
     * @param rootDir
     * @return rootDir 不是目录或其中存在文件时，返回 false
     */
    @JvmStatic
    fun deleteEmptyFolders(rootDir: File?): Boolean {
        // Deletes rootDir itself along with its empty subfolders. It returns true only when the
        // whole tree held no file and every delete worked.
        if (rootDir == null) {
            return false
        }

        if (!rootDir.exists()) {
            return false
        }
        if (!rootDir.isDirectory) {
            return false
        }

        val tempFile = rootDir.listFiles()

        if (tempFile == null) {
            // A null listing means the folder could not be read. Deletion is still tried, and
            // File.delete fails on a folder that is not empty.
            return rootDir.delete()
        }

        if (tempFile.isEmpty()) {
            return rootDir.delete()
        }

        var result = true

        // Subfolders are handled before rootDir, so nested empty folders are removed from the
        // bottom up. A subfolder that still holds a file keeps every one of its ancestors.
        for (file in tempFile) {
            // A child can vanish between the listing and this check; such a child is skipped.
            if (!file.exists()) {
                continue
            }
            if (file.isDirectory) {
                // ！！！注意下面逻辑的前后顺序，调整可能导致清空的文件不对
                val childResult = deleteEmptyFolders(file)
                // childResult is computed on its own line, so every subfolder is still cleaned
                // after result has turned false. Example: root holds sub1 with a file and an empty
                // sub2. sub1 gives false, sub2 is still deleted, and root stays with false
                // returned.
                result = result and childResult
            } else {
                // 存在文件，无法删除rootDir
                result = false
            }
        }

        // rootDir is deleted only when nothing below it was left behind.
        if (result) {
            result = rootDir.delete()
        }

        return result
    }

    /**
     * 使用IO实现文件复制
     * 功能描述: 文件复制
     * @param srcPath   String 源文件路径
     * @param destPath   String 目标文件路径
     * @param deleteSrcAfterCopy Boolean 复制后是否删除源文件
     * @return boolean
     */
    @JvmStatic
    @JvmOverloads
    fun copyFileWithIo(srcPath: String?, destPath: String?,
                       deleteSrcAfterCopy: Boolean = false): Boolean {
        if (srcPath.isNullOrEmpty() || destPath.isNullOrEmpty()) {
            return false
        }
        val srcFile = File(srcPath)
        val destFile = File(destPath)

        // isFile is also false for a missing source, so both cases end here.
        if (!srcFile.isFile) {
            Logger.x(TAG, "copyFile, src not a file!")
            return false
        }

        // A failed delete is only logged, and the copy still goes ahead.
        if (destFile.exists()) {
            if (!destFile.delete()) {
                Logger.x(TAG, "copyFileWithIo, delete file fail! $destPath")
            }
        }


        // 新建文件夹
        val parentDirectory = destFile.parentFile
        // Missing parent folders are created so the target can be opened; the mkdirs result is not
        // checked.
        if (null != parentDirectory && !parentDirectory.exists()) {
            parentDirectory.mkdirs()
        }

        // The nested use blocks close the streams in reverse order of opening, the buffered ones
        // first, even when an exception is thrown.
        try {
            FileInputStream(srcPath).use { fis ->
                AppConfOutputStream(destPath).use { fos ->
                    // 新建一个8k大小的缓冲区
                    BufferedInputStream(fis).use { bis ->
                        BufferedOutputStream(fos).use { bos ->
                            run {
                                // Reads in 2048-byte chunks on top of the buffering streams.
                                val byteArray = ByteArray(2048)
                                while (true) {
                                    val read = bis.read(byteArray)
                                    // read returns -1 only at end of stream. Any other count,
                                    // including a short final chunk, is written as it was read.
                                    if (read != -1) {
                                        // 将文件写入缓冲区
                                        bos.write(byteArray, 0, read)
                                    } else {
                                        break
                                    }
                                }
                            }
                            // 从缓冲区写入文件
                            bos.flush()
                        }
                    }
                }
            }
            // The source is deleted only after every stream has closed. A failed delete is logged
            // and the copy still returns true.
            if (deleteSrcAfterCopy) {
                if (!srcFile.delete()) {
                    Logger.x(TAG, "copyFile, delete src fail! src:$srcPath")
                }
            }
            return true
        } catch (e: Exception) {
            Logger.x(TAG, "copyFile exception:" + e.message)
            // Any exception, including one from opening the target, gives false, and a partly
            // written target may remain.
            return false
        }
    }

    /**
     * Lets a caller of copyFileWithNio follow and stop a copy: isCancel is checked, and then
     * onProgress is called, once for each chunk.
     */
    interface FileOperationListener {
        fun onProgress()
        fun isCancel(): Boolean
    }

    /**
     * 复制文件
     * @param srcPath String 源文件绝对路径
     * @param destPath String 目标文件绝对路径
     * @return
     */
    @JvmStatic
    @JvmOverloads
    fun copyFileWithNio(srcPath: String?, destPath: String?,
                        useTransferTo: Boolean = true,
                        deleteSrcAfterCopy: Boolean = false,
                        fileOperationListener: FileOperationListener? = null,
                        needCopyModifyTime: Boolean = false): Boolean {
        // Null or empty paths stop here before anything on disk is touched.
        if (srcPath.isNullOrEmpty() || destPath.isNullOrEmpty()) {
            return false
        }
        val srcFile = File(srcPath)
        val destFile = File(destPath)

        // 判断源文件是否存在，或者是否为一个文件
        if (!srcFile.exists()) {
            Logger.x(TAG, "copyFileWithNio, src not exist! $srcFile")
            return false
        } else if (!srcFile.isFile) {
            Logger.w(TAG, "copyFileWithNio, src path not a file, can not copy")
            return false
        } else {
            // The same target cleanup as in copyFileWithIo: a failed delete is only logged.
            if (destFile.exists()) {
                if (!destFile.delete()) {
                    Logger.x(TAG, "copyFileWithNio, delete file fail! $destPath")
                }
            }
            // 新建文件夹
            val parentDirectory = destFile.parentFile
            // Missing parent folders are created; the mkdirs result is not checked.
            if (null != parentDirectory) {
                if (!parentDirectory.exists()) {
                    parentDirectory.mkdirs()
                }
            }
        }

        // success starts true and is cleared by a cancel or an exception. It alone decides whether
        // the source is deleted and what is returned.
        var success = true

        // 使用nio流操作
        try {
            // With useTransferTo set, sources larger than 5 * 1024 * 1024 = 5,242,880 bytes go
            // through FileChannel.transferTo. Smaller files, or any file when useTransferTo is
            // false, go through a 256 KiB ByteBuffer loop.
            FileInputStream(srcPath).use { inputStream ->
                AppConfOutputStream(destFile).use { outputStream ->
                    inputStream.channel.use { inputChannel ->
                        outputStream.channel.use { outputChannel ->
                            if (useTransferTo && srcFile.length() >  5 * 1024 * 1024) {
                                // 将数据从源端直接发送到目标缓冲区
                                var count = inputChannel.size()
                                // transferTo may move fewer bytes than asked, so the loop moves
                                // pos forward and shrinks count by what it got. Example: for a 12
                                // MiB file, if the first call moves 8 MiB, the next call starts at
                                // pos 8 MiB with count 4 MiB.
                                var pos: Long = 0
                                while (count > 0) {
                                    // Cancel is checked before each chunk. A cancelled copy leaves
                                    // the partial target in place and returns false.
                                    if (null != fileOperationListener && fileOperationListener.isCancel()) {
                                        success = false
                                        break
                                    }

                                    fileOperationListener?.onProgress()

                                    val transCount = inputChannel.transferTo(pos, count, outputChannel)
                                    pos += transCount
                                    count -= transCount
                                }
                            } else {
                                // 定义缓存大小
                                val capacity = 1024 * 256
                                // 1024 * 256 = 262,144 bytes, allocated on the heap once per copy
                                // and reused for every chunk.
                                val readBuff = ByteBuffer.allocate(capacity)
                                while (inputChannel.read(readBuff) != -1) {
                                    // This check comes after a read, so a cancel stops the copy
                                    // before that chunk is written.
                                    if (null != fileOperationListener && fileOperationListener.isCancel()) {
                                        success = false
                                        break
                                    }

                                    fileOperationListener?.onProgress()

                                    // flip sets the limit to the bytes just read, so write sends
                                    // only those. clear then makes the whole buffer ready for the
                                    // next read.
                                    readBuff.flip()
                                    outputChannel.write(readBuff)
                                    readBuff.clear()
                                }
                            }
                            // force(true) pushes both the content and the file metadata to storage
                            // before the channels close.
                            outputChannel.force(true)
                        }
                    }
                }
            }
            // 处理文件修改时间
            if (needCopyModifyTime) {
                // Runs after all writing and closing are done, and also after a cancelled copy;
                // the setLastModified result is not checked.
                destFile.setLastModified(srcFile.lastModified())
            }
        } catch (e: Exception) {
            Logger.x(TAG, "copyFileWithNio exception! src:$srcPath, e:${e.message}")
            // An exception turns the result false, so the source below is kept.
            success = false
        }
        // 删除文件：参数deleteSrcAfterCopy为true,且复制成功，则删除掉源文件
        if (deleteSrcAfterCopy == true && success == true) {
            // The source is deleted only after a complete, uncancelled copy.
            try {
                if (!srcFile.delete()) {
                    Logger.x(TAG, "copyFileWithNio, delete src file fail!")
                }
            } catch (e: Exception) {
                Logger.x(TAG, "copyFileWithNio, delete src file exception:${e.message}")
            }
        }

        return success
    }

    /**
     * 功能描述: 递归复制文件夹和文件
     * @param oldPath   String 源文件夹路径
     * @param newPath   String 目标文件夹路径
     * @param deleteAfterCopy Boolean 是否删除原文件
     * @return boolean
     */
    @JvmStatic
    @JvmOverloads
    fun copyFolderAndSetPermission(oldPath: String, newPath: String,
                                   deleteAfterCopy: Boolean, setUid: Int, setGid: Int, needSetPermission: Boolean, failCallback: PermissionFailCallback? = null): Boolean {
        var copySuccess: Boolean = false
        // A false from mkdirsWithPermissionAndCallback is only logged, because an existing target
        // folder also gives false.
        try {
            // 02770
            val mode = 1528
            // 创建目标文件夹
            if (!mkdirsWithPermissionAndCallback(File(newPath), needSetPermission, mode, setUid, setGid, failCallback)) {
                Logger.g(TAG, "copyFolderAndSetPermission mkdirs failed!, path = $newPath")
            }
            // Runs chmod on newPath once more, after the one tried inside
            // mkdirsWithPermissionAndCallback, so a failing chmod can reach the callback twice for
            // this folder.
            if (needSetPermission && FileUtilsCompat.getInstance().chmod(newPath, mode, setUid, setGid) != 0) {
                failCallback?.onPermissionFailed(newPath, mode, setGid)
            }
            // 遍历原文件夹
            val srcFile = File(oldPath)
            // list gives names only. A missing or unreadable source returns false, with newPath
            // already created.
            val listFiles = srcFile.list() ?: return false
            for (name in listFiles) {
                val currentSrcFile: File
                // Checking for a trailing separator makes /a/ and /a both give /a/name.
                if (oldPath.endsWith(File.separator)) {
                    currentSrcFile = File(oldPath + name)
                } else {
                    currentSrcFile = File(oldPath + File.separator + name)
                }
                // 文件, copy, 删除(可选)，赋权限
                if (currentSrcFile.isFile) {
                    // 目标文件
                    val destFile: File = File(newPath, currentSrcFile.name)
                    // Each file is copied with transferTo allowed, and its source is deleted
                    // afterwards when deleteAfterCopy is set. The copy result is not checked, so
                    // chmod is still tried on the target.
                    copyFileWithNio(
                        currentSrcFile.absolutePath, destFile.absolutePath,
                        true, deleteAfterCopy, null, false
                    )
                    if (needSetPermission) {
                        if (FileUtilsCompat.getInstance().chmod(destFile.absolutePath, mode, setUid, setGid) != 0) {
                            // The callback here gets newPath, the folder, not the file's own path.
                            failCallback?.onPermissionFailed(newPath, mode, setGid)
                        }
                    }
                }
                // 文件夹：递归

                if (currentSrcFile.isDirectory) {
                    // Subfolders recurse with the same settings. Their results are ignored, and
                    // the source folders themselves are never deleted.
                    copyFolderAndSetPermission(
                        File(oldPath, name).absolutePath, File(newPath, name).absolutePath,
                        deleteAfterCopy, setUid, setGid, needSetPermission, failCallback
                    )
                }
            }
            // True means the walk finished without an exception, not that every file copied.
            copySuccess = true
        } catch (e: Exception) {
            // The exception is dropped without its message, and only the summary line below
            // records the false result.
            copySuccess = false
        }
        Logger.d(TAG, "copyFolderAndSetPermission , oldPath:" + oldPath + " -> " + newPath + ", result:" + copySuccess)
        return copySuccess
    }

    /**
     * 使用IO实现文件夹复制
     * 功能描述: 递归复制文件夹和文件
     * @param srcFolder   String 源文件夹路径
     * @param destFolder   String 目标文件夹路径
     * @param abortWhenError Boolean 出错时是否立即停止
     * @return boolean
     */
    @JvmStatic
    @JvmOverloads
    fun copyFolderWithIo(srcFolder: String?, destFolder: String?, abortWhenError: Boolean = false): Boolean {
        if (srcFolder.isNullOrEmpty() || destFolder.isNullOrEmpty()) {
            return false
        }
        var success = true
        val srcFolderFile = File(srcFolder)
        // isDirectory is also false for a missing path, so both cases end here.
        if (!srcFolderFile.isDirectory) {
            Logger.x(TAG, "copyFolderWithIo, not a folder. src:$srcFolder")
            return false
        }

        try {
            // 创建目标文件夹
            val destFolderFile = File(destFolder)
            // An existing destination folder is reused. Files in it with the same names are
            // replaced, because copyFileWithIo deletes the old target first.
            if (!destFolderFile.exists()) {
                if (!destFolderFile.mkdirs()) {
                    Logger.x(TAG, "copyFolderWithIo, mkdir fail! $destFolder")
                    return false
                }
            }
            // 遍历原文件夹
            val listFiles = srcFolderFile.list() ?: return false
            // Paths are joined with a check for a trailing separator on both sides, so the copy
            // works with or without one.
            for (name in listFiles) {
                var currentSrcFile: File
                if (srcFolder.endsWith(File.separator)) {
                    currentSrcFile = File(srcFolder + name)
                } else {
                    currentSrcFile = File(srcFolder + File.separator + name)
                }
                var currentDestFile: File
                if (destFolder.endsWith(File.separator)) {
                    currentDestFile = File(destFolder + name)
                } else {
                    currentDestFile = File(destFolder + File.separator + name)
                }
                // 文件, copy
                if (currentSrcFile.isFile) {
                    // 源文件存在，则无论目标文件是否存在，都进行复制覆盖
                    // 如果源文件不存在，则无法copy
                    val copyFileSuccess = copyFileWithIo(currentSrcFile.absolutePath, currentDestFile.absolutePath)
                    if (!copyFileSuccess) {
                        Logger.x(
                            TAG, "copyFolderWithIo, copy file fail."
                                    + " src:" + currentSrcFile.absolutePath
                                    + ", dest:" + currentDestFile.absolutePath
                        )
                        // A failure is recorded, but the loop goes on to the next entry unless
                        // abortWhenError is set.
                        success = false

                        if (abortWhenError) {
                            return false
                        }

                        continue
                    }
                } else if (currentSrcFile.isDirectory) {
                    // Subfolders are always copied with abortWhenError false, so a failure deep
                    // down never stops that nested copy early. Only this level can abort, after
                    // the subfolder is done.
                    val copyFolderSuccess = copyFolderWithIo(
                        currentSrcFile.absolutePath, currentDestFile.absolutePath,
                        false
                    )
                    if (!copyFolderSuccess) {
                        // success and false is always false.
                        success = success and false
                        if (abortWhenError) {
                            return false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.x(TAG, "copyFolderWithIo, exception. e:${e.message}" + "src:$srcFolder, dest:$destFolder")
            // An exception returns false and leaves the entries copied so far in place.
            return false
        }

        return success
    }

    /**
     *
     * 功能描述: 递归复制文件夹和文件，使用NIO类进行FileChannel
     * @param srcFolder   String 源文件夹路径
     * @param destFolder   String 目标文件夹路径
     * @param abortWhenError Boolean 出错时是否立即停止
     * @return boolean
     */
    @JvmStatic
    @JvmOverloads
    fun copyFolderWithNio(srcFolder: String?, destFolder: String?,
                          useTransferTo: Boolean = true, abortWhenError: Boolean = false,
                          needCopyModifyTime: Boolean = false): Boolean {
        // Null or empty paths stop here before anything on disk is touched.
        if (srcFolder.isNullOrEmpty() || destFolder.isNullOrEmpty()) {
            return false
        }
        var success = true
        val srcFolderFile = File(srcFolder)
        // isDirectory is also false for a missing path.
        if (!srcFolderFile.isDirectory) {
            Logger.x(TAG, "copyFolderWithNio, src not a folder. src:$srcFolderFile")
            return false
        }

        try {
            // 创建目标文件夹
            val destFolderFile = File(destFolder)
            // An existing destination folder is reused, and files in it with the same names are
            // replaced.
            if (!destFolderFile.exists()) {
                if (!destFolderFile.mkdirs()) {
                    Logger.x(TAG, "copyFolderWithNio, mkdir fail! $destFolder")
                    return false
                }
            }
            // 遍历原文件夹
            val listFiles = srcFolderFile.list() ?: return false
            // Paths are joined the same way as in copyFolderWithIo.
            for (name in listFiles) {
                var currentSrcFile: File
                if (srcFolder.endsWith(File.separator)) {
                    currentSrcFile = File(srcFolder + name)
                } else {
                    currentSrcFile = File(srcFolder + File.separator + name)
                }

                var currentDestFile: File
                if (destFolder.endsWith(File.separator)) {
                    currentDestFile = File(destFolder + name)
                } else {
                    currentDestFile = File(destFolder + File.separator + name)
                }
                // 文件, copy
                if (currentSrcFile.isFile) {
                    // 源文件存在，则无论目标文件是否存在，都进行复制覆盖
                    // 如果源文件不存在，则无法copy
                    val copyFileSuccess = copyFileWithNio(
                        currentSrcFile.absolutePath, currentDestFile.absolutePath,
                        useTransferTo, false, null, needCopyModifyTime
                    )
                    // Each file copy keeps its source and takes no listener, so it cannot be
                    // cancelled from here.
                    if (!copyFileSuccess) {
                        Logger.x(
                            TAG, "copyFolderWithNio, copy file fail."
                                    + " src:" + currentSrcFile.absolutePath
                                    + ", dest:" + currentDestFile.absolutePath
                        )
                        // success and false is always false; the loop goes on unless
                        // abortWhenError is set.
                        success = success and false
                        if (abortWhenError) {
                            return false
                        }
                        continue
                    }
                } else if (currentSrcFile.isDirectory) {
                    // Subfolders always pass true for useTransferTo, whatever was passed in here,
                    // and abortWhenError false. needCopyModifyTime is carried down.
                    val copyFolderSuccess = copyFolderWithNio(
                        currentSrcFile.absolutePath, currentDestFile.absolutePath,
                        true, abortWhenError = false, needCopyModifyTime = needCopyModifyTime
                    )
                    if (!copyFolderSuccess) {
                        success = success and false
                        if (abortWhenError) {
                            return false
                        }
                        continue
                    }
                }
            }
        } catch (e: Exception) {
            Logger.x(TAG, "copyFolderWithNio, exception. e:${e.message}" + "src:$srcFolder, dest:$destFolder")
            return false
        }
        // True only if no file or subfolder copy reported a failure.
        return success
    }

    /**
     * 创建文件，创建失败时将已存在的同名文件加修改时间后缀重命名后删除，再重新创建
     *
     * @param filePath
     * @return
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createNewFileFast(filePath: String?): Boolean {
        // Null or empty paths return false without touching the disk.
        if (filePath.isNullOrEmpty()) {
            Logger.x(TAG, "createNewFileFast, file is empty!")
            return false
        }

        // Before the file is made, mkdirsFast(parent, true) creates the parent folders and moves
        // aside a file that blocks the parent path. Its result is ignored, so a missing parent
        // shows up as the IOException that createNewFile throws.
        val file = File(filePath)

        // 创建父目录
        mkdirsFast(file.getParentFile(), true)

        // 创建文件
        if (!file.createNewFile()) {
            // 创建失败，可能存在同名文件，重命名后删除再创建
            val reNamedFile = File(file.absolutePath + file.lastModified())

            // createNewFile returns false when the path already exists. The old entry is then
            // renamed with its lastModified appended, and that renamed copy is deleted. Example:
            // data.txt with lastModified 42 becomes data.txt42 and is then deleted. If the rename
            // fails, the entry is deleted directly instead.
            if (!file.renameTo(reNamedFile)) {
                Logger.w(TAG, "createNewFileSafely rename fail!")
                file.delete()
            } else if (!reNamedFile.delete()) {
                Logger.w(TAG, "createNewFileSafely renameToFile delete fail!")
            }
            // The second createNewFile decides the result, and it is false when the old entry
            // could not be removed.
            return file.createNewFile()
        }

        return true
    }

    /**
     * 删除指定的文件列表，如果指定的路径是文件夹则不删除
     *
     * @param needDeleteFileList 待删除的文件列表
     * @return 是否成功删除指定的所有文件
     */
    @JvmStatic
    fun deleteFiles(needDeleteFileList: List<String>?): Boolean {
        // A null or empty list counts as success.
        if (null == needDeleteFileList || needDeleteFileList.isEmpty()) {
            Logger.w(TAG, "deleteFiles, no file need delete")
            return true
        }
        var result = true
        needDeleteFileList.forEach {
            val file = File(it)
            // Paths that are missing or are folders are skipped and do not affect the result.
            if (file.exists() && file.isFile) {
                var delSuccess = false
                try {
                    delSuccess = file.delete()
                    if (!delSuccess) {
                        Logger.x(TAG, "deleteFileList, delete file fail. $it")
                    }
                } catch (e: Exception) {
                    Logger.x(TAG, "deleteFileList, delete file exception. $it. e: $e")
                    delSuccess = false
                }
                // One failed delete makes the result false, but every remaining path is still
                // tried.
                result = result and delSuccess
            }
        }
        return result
    }

    /**
     * 删除File文件或者目录
     *
     * @param deleteFile 文件或者目录
     * @param deletedSize 已删除文件大小
     * @param skipFileList 需要跳过的文件列表
     * @return 是否删除成功
     */
    @JvmStatic
    @JvmOverloads
    fun deleteFileOrFolder(deleteFile: File?, deletedSize: AtomicLong? = null, skipFileList: List<String>? = null): Boolean {
        // A null or missing path returns false.
        var result = false
        if (deleteFile == null) {
            return result
        }
        try {
            if (!deleteFile.exists()) {
                return result
            }

            if (deleteFile.isFile) {
                // 跳过指定的文件
                if ((skipFileList != null) && skipFileList.contains(deleteFile.absolutePath)) {
                    // A skipped file counts as success, so it does not spoil the result of the
                    // file itself. Its parent's delete will still fail, because the file stays.
                    return true
                }
                // The length is read before the delete because it cannot be read once the file is
                // gone. It is added only when the delete worked, so the counter sums the sizes of
                // files actually removed across the recursion.
                val deleteFileLeng = deleteFile.length()
                result = deleteFile.delete()
                // 删除已成功且需要获取已删除文件大小
                if (deletedSize != null && result == true) {
                    deletedSize.addAndGet(deleteFileLeng)
                }

            } else {
                var recursiveResult = true
                if (deleteFile.isDirectory) {
                    // The filter drops skipped entries at this level by comparing absolute paths,
                    // so a skipped file directly inside a folder is never visited. A null listing
                    // is passed over, and the folder delete is still tried.
                    val childResult = deleteFile.listFiles { file -> isNotInSkipList(skipFileList, file) }
                    if (childResult != null) {
                        for (currentFile in childResult) {
                            // Every child is tried even after one has failed.
                            if (!deleteFileOrFolder(currentFile, deletedSize, skipFileList)) {
                                recursiveResult = false
                            }
                        }
                    }

                    // If the folder itself cannot be deleted, for example because a skipped file
                    // is still inside, false is returned whatever the children gave.
                    if (!deleteFile.delete()) {
                        return result
                    }
                }
                // An existing path that is neither a regular file nor a folder reaches here with
                // true, without being deleted.
                result = recursiveResult
            }
        } catch (e: Exception) {
            // After an exception, the call returns whatever result held when it was thrown.
            Logger.x(TAG, "deleteFileOrFolder exception. file:${deleteFile.absolutePath}, e:${e.message}")
        }

        return result
    }

    /**
     * 文件是否跳过
     * @param skipFileList 需要跳过的文件列表
     * */
    private fun isNotInSkipList(skipFileList: List<String>?, file: File): Boolean {
        // True for a null list. != true turns the nullable contains result into a plain Boolean.
        return skipFileList?.contains(file.absolutePath) != true
    }

    /**
     * 根据目录或文件绝对路径获取大小
     *
     * @param filePath 目录或文件绝对路径
     * @return
     */
    @JvmStatic
    fun getFileSize(filePath: String?): Long {
        // A null, empty or missing path has size 0.
        if (filePath.isNullOrEmpty()) {
            return 0
        }
        val file = File(filePath)
        if (!file.exists()) {
            return 0
        }
        if (file.isFile) {
            return file.length()
        }
        var fileSize: Long = 0
        // Sums the lengths of regular files at every depth. Folder entries add nothing, and
        // unreadable folders add 0. Example: a folder with a 10-byte file and a subfolder holding
        // a 5-byte file gives 15.
        if (file.isDirectory) {
            val files = file.listFiles()
            if (files != null) {
                for (subFile in files) {
                    if (subFile.isFile) {
                        fileSize += subFile.length()
                    } else if (subFile.isDirectory) {
                        // The recursion goes through the path string, so the existence checks run
                        // again for each subfolder.
                        fileSize += getFileSize(subFile.absolutePath)
                    }
                }
            }
        }
        return fileSize
    }

    /**
     * 判断目标文件是否存在，若存在则进行重命名
     *
     * @param needRenameFile 待判断是否存在的文件路径
     * @return
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun renameFileIfExist(needRenameFile: String?): Boolean {
        // A null or empty path means there is nothing to move, which is reported as success.
        if (needRenameFile.isNullOrEmpty()) {
            return true
        }

        val srcFile = File(needRenameFile)
        // Only a regular file is moved. An existing folder is left alone and true is returned, so
        // a folder move can merge into it.
        if (srcFile.exists() && srcFile.isFile) {
            val lastModified = srcFile.lastModified()
            // Example: a file named out with lastModified 7 is renamed to out7.
            val destFile = File(needRenameFile + lastModified)
            val renameSuccess = srcFile.renameTo(destFile)
            if (!renameSuccess) {
                Logger.x(
                    TAG, "renameFileIfExist, rename fail!"
                            + " src:" + needRenameFile
                            + ", new:" + destFile.absolutePath
                )
            }

            // False only when an existing file could not be moved aside.
            return renameSuccess
        }

        return true
    }

    // ---- the forms the callers use (each hands on to the function above it names) ----

    @JvmStatic
    fun mkdirsWithPermission(file: File, needSetPermission: Boolean, mode: Int, uid: Int, gid: Int): Boolean =
        mkdirsWithPermissionAndCallback(file, needSetPermission, mode, uid, gid)

    /**
     * trueIfExist is false, so an existing folder returns false.
     */
    @JvmStatic
    fun mkdirsFastDefault(file: File?): Boolean = mkdirsFast(file)

    /** Creates the folder; with trueIfExist an existing folder also counts as success. */
    @JvmStatic
    fun ensureDirectory(file: File?, trueIfExist: Boolean): Boolean = mkdirsFast(file, trueIfExist)

    /**
     * No callback is passed, so chmod failures go unreported.
     */
    @JvmStatic
    fun setPermissionRecursiveNoCallback(file: File, mode: Int, uid: Int, gid: Int) =
        setPermissionRecursive(file, mode, uid, gid)

    /**
     * No callback is passed, so chmod failures during the copy go unreported.
     */
    @JvmStatic
    fun copyFolderAndSetPermissionNoCallback(oldPath: String, newPath: String, deleteAfterCopy: Boolean,
                                             setUid: Int, setGid: Int, needSetPermission: Boolean): Boolean =
        copyFolderAndSetPermission(oldPath, newPath, deleteAfterCopy, setUid, setGid, needSetPermission)

    /**
     * Uses the defaults: transferTo for large files, the source kept, no listener, and the
     * modification time not copied.
     */
    @JvmStatic
    fun copyFileWithNioBasic(srcPath: String?, destPath: String?): Boolean = copyFileWithNio(srcPath, destPath)

    /**
     * The source is kept, there is no listener, and the modification time is not copied.
     */
    @JvmStatic
    fun copyFileWithNioTransfer(srcPath: String?, destPath: String?, useTransferTo: Boolean): Boolean =
        copyFileWithNio(srcPath, destPath, useTransferTo)

    /**
     * needCopyModifyTime stays false, so the target gets its own modification time.
     */
    @JvmStatic
    fun copyFileWithNioListener(srcPath: String?, destPath: String?, useTransferTo: Boolean, deleteSrcAfterCopy: Boolean,
                                fileOperationListener: FileOperationListener?): Boolean =
        copyFileWithNio(srcPath, destPath, useTransferTo, deleteSrcAfterCopy, fileOperationListener)

    /**
     * transferTo is on for large files, there is no abort on error, and modification times are not
     * copied.
     */
    @JvmStatic
    fun copyFolderWithNioBasic(srcFolder: String?, destFolder: String?): Boolean = copyFolderWithNio(srcFolder, destFolder)

    /**
     * A failed file is logged and the copy goes on past it.
     */
    @JvmStatic
    fun copyFolderWithIoBasic(srcFolder: String?, destFolder: String?): Boolean = copyFolderWithIo(srcFolder, destFolder)

    /**
     * Same as copyFolderWithIoBasic: a buffered-stream copy that keeps going after errors.
     */
    @JvmStatic
    fun copyFolder(srcFolder: String?, destFolder: String?): Boolean = copyFolderWithIo(srcFolder, destFolder)

    /**
     * No size counter and no skip list, so every entry under the path is tried.
     */
    @JvmStatic
    fun deleteFileOrFolderBasic(file: File?): Boolean = deleteFileOrFolder(file)

    /**
     * Same as deleteFileOrFolderBasic: no counter and no skip list.
     */
    @JvmStatic
    fun deleteFile(file: File?): Boolean = deleteFileOrFolder(file)

    /**
     * Returns true for a null or missing path as well as for a folder with no files at any depth.
     */
    @JvmStatic
    fun isEmptyFolder(folder: File?): Boolean = isFolderEmpty(folder)

    /** The media scanner's marker file that hides a folder from the gallery. */
    @JvmStatic
    fun isNoMediaFile(file: File?): Boolean = file != null && file.isFile && file.name == ".nomedia"

    /** A file or folder whose name starts with a dot. */
    @JvmStatic
    fun isHiddenFile(file: File?): Boolean = file != null && file.name.startsWith(".")
}
