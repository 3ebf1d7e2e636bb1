/*
 * Streams rows from the MediaStore Files table of the external volume into a channel as
 * MediaFileEntity objects. produceEntities launches a coroutine that queries with projection,
 * selection and an ascending-size sort, then maps each row through toMediaFileEntity. Rows that
 * isExcluded rejects are dropped, and the rest get a priority from their path. The selection is
 * built once, lazily, by getSelector and buildFilterSelector from the constructor's directory
 * lists and filter flag, as SQL REGEXP and LIKE clauses limited to the main root and, on newer
 * systems, the second-space root.
 */
package com.oplus.melsaren.file.scan.fileloader

import android.database.Cursor
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.melsaren.file.FileConstants
import com.oplus.melsaren.file.scan.entity.MediaFileEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.SendChannel
import app.log.Logger
import app.scan.TimeCostLogger

@Suppress("unused")
class MediaFileProducerImpl(
    private var mMainUserDirs: Array<String> = emptyArray(),
    private var mCloneUserDirs: Array<String> = emptyArray(),
    private var mFilterFlag: Boolean = false
) : AbstractFileProducer() {

    companion object {
        private const val TAG = "MediaFileProducerImpl"
    }

    /**
     * Cached on first access, so the directory arrays and filter flag must hold their final values
     * before selection() is first called. It keeps rows whose format is null or not 12289 and
     * skips any path containing "/.", which covers dot-named files and anything under a dot-named
     * directory.
     */
    private val mSelection by lazy {
        "(format IS NULL OR format!= 12289) and " +
                "${MediaStore.Files.FileColumns.DATA} not like '%/.%' and " +
                getSelector()
    }

    @ExperimentalCoroutinesApi
    override fun produceEntities(sendChannel: SendChannel<MediaFileEntity>, scope: CoroutineScope) {
        // With no Uri, nothing is launched and the channel receives nothing.
        val contentUri = contentUri() ?: return
        // Taken before launch, so the logged cost also includes the time spent waiting for the
        // coroutine to be scheduled.
        val startProduce = SystemClock.elapsedRealtime()
        scope.launch {
            Logger.i(
                TAG,
                "delegateProducer start, media query mSelection:${selection()}  mSelectionArgs:${selectionArgs()}"
            )
            // If the resolver or the query yields null, the block is skipped, yet the time cost is
            // still logged.
            context.contentResolver?.let {
                it.query(contentUri, projection(), selection(), selectionArgs(), sortOrder())?.use { cursor ->
                    if (!cursor.isClosed) {
                        Logger.i(TAG, "media query cursor count:${cursor.count}")
                        // isActive is checked before every row, so a cancelled scope stops
                        // reading. send can suspend until the consumer takes the item.
                        while (scope.isActive && cursor.moveToNext()) {
                            val file = toMediaFileEntity(cursor)
                            if (file != null) {
                                sendChannel.send(file)
                            }
                        }
                    } else {
                        Logger.i(TAG, "cursor is closed")
                        // A closed cursor ends the producer without logging the time cost
                        return@launch
                    }
                }
            }
            // Also reached after a cancelled loop, so the logged time can cover only part of the
            // cursor.
            val endProduce = SystemClock.elapsedRealtime()
            TimeCostLogger.logInfoTimeCost(TAG, "delegateProducer end", endProduce - startProduce)
        }
    }

    fun toMediaFileEntity(cursor: Cursor): MediaFileEntity? {
        // Indexes follow projection() order: 0 is data, 1 is size and 2 is media type. They are
        // looked up again for every row.
        val columnIndexList = projection().map { projection ->
            cursor.getColumnIndex(projection)
        }
        val dataIndex = columnIndexList[0]
        val sizeIndex = columnIndexList[1]
        val mediaTypeIndex = columnIndexList[2]
        val data = cursor.getString(dataIndex)
        if (isExcluded(data)) {
            return null
        }
        val size = cursor.getLong(sizeIndex)
        val mediaType = cursor.getInt(mediaTypeIndex)
        val priority = getPriority(data)
        return MediaFileEntity(data, size, mediaType, priority, null)
    }

    /**
     * Returns 999 for paths under the second-space root and 0 otherwise. When that root is blank,
     * every path gets 0.
     */
    fun getPriority(path: String): Int {
        var priority = 0
        val internalSecondSpacePath =
            PathConstants.getMultiUserInternalRootPathValue()
        if (internalSecondSpacePath.isNotBlank() && path.startsWith(internalSecondSpacePath)) {
            priority = 999
        }
        return priority
    }

    fun projection(): Array<String> {
        return arrayOf(
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MEDIA_TYPE
        )
    }

    fun selection(): String {
        return mSelection
    }

    fun selectionArgs(): Array<String>? {
        return null
    }

    fun contentUri(): Uri? {
        return MediaStore.Files.getContentUri(FileConstants.externalVolume)
    }

    fun sortOrder(): String {
        // Smaller files are sent first.
        return MediaStore.Files.FileColumns.SIZE + " ASC"
    }

    private fun getSelector(): String {
        val emulatedPath = PathConstants.getInternalRootPathValue() + File.separator
        var retSelection = buildFilterSelector(mMainUserDirs, emulatedPath, mFilterFlag)
        val secondSpacePath = PathConstants.getMultiUserInternalRootPathValue()
        // With a second space, "and" makes both exclusion lists apply, and "or" lets a path match
        // either inclusion list. In both cases the outer clause limits results to the two roots.
        if (DeviceUtilCompat.getInstance().isOplusOsAtLeast()) {
            retSelection = if (secondSpacePath.isNotEmpty()) {
                val secondSpaceSelection = buildFilterSelector(
                    mCloneUserDirs,
                    secondSpacePath + File.separator,
                    mFilterFlag
                )
                val mediaAuthoritySelection =
                    "${MediaStore.Files.FileColumns.DATA} like '$emulatedPath%'" +
                           " or ${MediaStore.Files.FileColumns.DATA} like '$secondSpacePath" + File.separator + "%'"
                val op = if (mFilterFlag) {
                    "and"
                } else {
                    "or"
                }
                "( $retSelection $op $secondSpaceSelection ) and ($mediaAuthoritySelection)"
            } else {
                val mediaAuthoritySelection =
                        "${MediaStore.Files.FileColumns.DATA} like '$emulatedPath%' "
                "( $retSelection ) and ($mediaAuthoritySelection)"
            }
        } else {
            // The extra selector has no directories and is not negated, so it only repeats the
            // root-prefix requirement.
            val emptyArray: Array<String> = emptyArray()
            val secondSpaceSelection = buildFilterSelector(emptyArray, emulatedPath, false)
            val mediaAuthoritySelection = "${MediaStore.Files.FileColumns.DATA} like '$emulatedPath%'"
            retSelection = "( $retSelection and $secondSpaceSelection and $mediaAuthoritySelection)"
        }
        return retSelection
    }

    /**
     * @param dirs 目录列表，isFilter 为 true 时为要排除的目录
     * @param rootPath 开始目录，最后会有 /
     * @param isFilter 是否是排除列表
     */
    fun buildFilterSelector(dirs: Array<String>, rootPath: String, isFilter: Boolean): String {
        val builder = StringBuilder()
        // Example: dirs ["DCIM","Pictures"], rootPath "/r/", isFilter false gives _data REGEXP
        // '^(\/r\/)(?i)(DCIM|Pictures)\/.*' once slashes are escaped. Directory names go in
        // unescaped, so any regex metacharacters in them act as regex syntax.
        builder.append("${MediaStore.Files.FileColumns.DATA} ${if (isFilter) "not " else ""}REGEXP '^($rootPath)")
        if (dirs.isNotEmpty()) {
            builder.append("(?i)(")
            dirs.forEachIndexed { index, s ->
                builder.append(s)
                if (index < dirs.size - 1) {
                    builder.append("|")
                }
            }
            builder.append(")/")
        }
        var result = builder.append(".*'").toString()
        // Every slash is escaped, including those in rootPath and in the directory names.
        result = result.replace("/", "\\/")
        Logger.i(TAG, "buildFilterSelector rootPath:$rootPath result:$result")
        return result
    }
}
