/*
 * Walks the configured directories under the main user's and the clone user's storage roots and
 * sends each accepted file as a MediaFileEntity to a channel. produceEntities stores the channel
 * and opens one supervisor scope, and dispatchScanTask starts one coroutine per non-blank
 * directory, which runs splitFileRecursion. That first level sends its own files directly and
 * hands each subfolder to scanFolder, which recurses depth-first in its own coroutine through
 * scanFile, so top-level subfolders are scanned concurrently. Hidden state, no-media state and the
 * super-app package travel down the tree in copied ScanTarget values, and per-directory
 * AtomicInteger counters are summed only for logging.
 */
package com.oplus.melsaren.file.scan.fileloader

import android.os.SystemClock
import app.log.Logger
import app.scan.TimeCostLogger
import com.oplus.backuprestore.utils.MultiUserUtils
import com.oplus.melsaren.file.scan.entity.MediaFileEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.channels.SendChannel
import app.log.FileUtils2
import scanning.FileNameFilter
import scanning.ScanTarget
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * Loading files by specify paths.
 */
class PathFileProducerImpl(
    private val mainUserDirs: Array<String> = emptyArray(),
    private val cloneUserDirs: Array<String>? = emptyArray()
) : AbstractFileProducer(FileNameFilter()) {

    /**
     * Stays null until produceEntities runs; emitFile sends through it.
     */
    var channel: SendChannel<MediaFileEntity>? = null
        private set

    /**
     * Produce all sorts of file.
     */
    @ExperimentalCoroutinesApi
    override fun produceEntities(
        sendChannel: SendChannel<MediaFileEntity>,
        scope: CoroutineScope
    ) {
        Logger.d(TAG, " delegateProducer start, mMainUserDirs size:${mainUserDirs.size} mCloneUserDirs size:${cloneUserDirs?.size}")

        // Assigned before any scan coroutine is launched, because emitFile reads it.
        channel = sendChannel
        val startTime = SystemClock.elapsedRealtime()
        scope.launch {
            // supervisorScope keeps one failing directory scan from cancelling its siblings, and
            // it waits for all children, so the time logged after it covers every launched scan.
            supervisorScope {
                // 0: main user, 999: clone user
                dispatchScanTask(mainUserDirs, 0, this)
                // When cloneUserDirs is null, no clone-user scan is started.
                cloneUserDirs?.let {
                    dispatchScanTask(it, 999, this)
                }
            }
            TimeCostLogger.logInfoTimeCost(TAG, "delegateProducer scan all dirs end", SystemClock.elapsedRealtime() - startTime)
        }
    }

    @ExperimentalCoroutinesApi
    private fun dispatchScanTask(dirs: Array<String>, userID: Int, parentScope: CoroutineScope) {
        val rootFilePath: File = MultiUserUtils.getMultiUserDir(userID)
        Logger.d(TAG, "dispatchScanTask, userID:$userID rootFilePath:${rootFilePath.absolutePath} ")
        // If no directories are given or the user's root does not exist, nothing is launched for
        // that user.
        if (dirs.isNotEmpty() && rootFilePath.exists()) {
            val startTime = SystemClock.elapsedRealtime()
            // Shared by all per-directory jobs of this user; each job adds its own count when it
            // completes.
            val totalCount = AtomicInteger(0)
            parentScope.launch {
                for (targetDir in dirs) {
                    Logger.d(TAG, "scan userID:$userID target： $targetDir ")
                    if (targetDir.isNotBlank()) {
                        val count = AtomicInteger(0)
                        // Passing this job's scope down ties every folder coroutine to it, so its
                        // completion handler runs only after the whole subtree is finished.
                        launch {
                            val targetFile = File(rootFilePath, targetDir)
                            val superAppPackage = SupperAppHelper.findSuperAppPackage(targetFile.absolutePath, userID)
                            splitFileRecursion(ScanTarget(file = targetFile, userId = userID, superAppPackage = superAppPackage), count, this)
                        }.invokeOnCompletion {
                            totalCount.addAndGet(count.get())
                            TimeCostLogger.logInfoTimeCost(
                                TAG,
                                "scan userID:$userID targetDir = $targetDir end, , count =${count.get()}",
                                SystemClock.elapsedRealtime() - startTime
                            )
                        }
                    }
                }
            }.invokeOnCompletion {
                // Runs once the outer job and all its per-directory children have completed.
                Logger.d(TAG, "scan userID:$userID  all targetDirs, totalCount=${totalCount.get()} , ct=${SystemClock.elapsedRealtime() - startTime}")
            }
        }
    }

    /**
     * Scan files recursively.
     */
    @ExperimentalCoroutinesApi
    suspend fun scanFile(targetFile: ScanTarget, count: AtomicInteger, parentScope: CoroutineScope) {
        // Checks the scope passed in by scanFolder, so cancelling that scope stops further
        // descent.
        if (!parentScope.isActive) {
            Logger.log(TAG, "scope isActive  false, scanFile is end")
            return
        }
        val files: Array<out File>? = targetFile.file.listFiles()
        // hasNoMedia is inherited from ancestors, so one marker file covers its whole subtree.
        val noMediaFile = files?.firstOrNull { f -> FileUtils2.isNoMediaFile(f) }
        val hasNoMedia = targetFile.hasNoMedia || noMediaFile != null
        // Without a super-app package, a subtree containing the marker is dropped entirely; with
        // one, scanning continues and the marker's path is stored in path.
        if (hasNoMedia && targetFile.superAppPackage.isNullOrEmpty()) {
            Logger.d(TAG, "noMedia exist return , path:${targetFile.file.absolutePath}")
            return
        }
        val isHidden = targetFile.isHidden || FileUtils2.isHiddenFile(targetFile.file)
        val targetFileNew = targetFile.copy(isHidden = isHidden, hasNoMedia = hasNoMedia, path = noMediaFile?.absolutePath ?: targetFile.path)
        // listFiles gives null for regular files and unreadable paths, which are treated as leaves
        // and sent subject to acceptFile.
        if (files == null) return emitFile(targetFileNew, count)
        if (files.isEmpty()) return
        for (f in files) {
            // An entry for which acceptFile returns true is skipped, matching the check in
            // emitFile.
            if (acceptFile(f.absolutePath)) {
                continue
            }
            // Recursion stays in the current coroutine, so a subtree below the first level is
            // walked sequentially.
            scanFile(targetFileNew.copy(file = f), count, parentScope)
        }
    }

    /**
     * ignoreFilter lets callers that have already checked acceptFile skip the second check.
     */
    @ExperimentalCoroutinesApi
    suspend fun emitFile(targetFile: ScanTarget, count: AtomicInteger, ignoreFilter: Boolean = false) {
        val absolutePath = targetFile.file.absolutePath
        // Mutates the passed target rather than a copy.
        targetFile.isHidden = targetFile.isHidden || FileUtils2.isHiddenFile(targetFile.file)
        if (ignoreFilter || !acceptFile(absolutePath)) {
            // A file under a super-app package gets type -1; every other file gets 0.
            val type = if (targetFile.isSuperApp) -1 else 0
            // The counter is raised before the send, and send suspends while the channel cannot
            // accept the entity.
            count.incrementAndGet()
            channel?.send(
                MediaFileEntity(
                    absolutePath,
                    targetFile.file.length(),
                    type,
                    targetFile.userId,
                    targetFile.superAppPackage,
                    0,
                    targetFile.path,
                    targetFile.isHidden
                )
            )
        }
    }

    /**
     * Unlike scanFile, this first level never stops at a no-media marker, and it emits files with
     * ignoreFilter true because acceptFile is checked just before.
     */
    @ExperimentalCoroutinesApi
    suspend fun splitFileRecursion(targetFile: ScanTarget, count: AtomicInteger, parentScope: CoroutineScope) {
        if (!parentScope.isActive) {
            Logger.log(TAG, "scope isActive  false, splitFileRecursion is end")
            return
        }
        val files: Array<out File>? = targetFile.file.listFiles()
        val noMediaFile = files?.firstOrNull { f -> FileUtils2.isNoMediaFile(f) }
        // Resolved once here so that every descendant inherits the package.
        val superAppPackage = (targetFile.superAppPackage ?: SupperAppHelper.findSuperAppPackage(targetFile.file.absolutePath, targetFile.userId))
        val hasNoMedia = targetFile.hasNoMedia || noMediaFile != null
        val isHidden = targetFile.isHidden || FileUtils2.isHiddenFile(targetFile.file)
        val targetFileNew = targetFile.copy(
            isHidden = isHidden,
            hasNoMedia = hasNoMedia,
            superAppPackage = superAppPackage,
            path = noMediaFile?.absolutePath ?: targetFile.path
        )
        if (files == null) {
            // Only real files are emitted; an unreadable directory produces nothing.
            if (targetFileNew.file.isFile) {
                emitFile(targetFileNew, count)
            }
            return
        }
        for (f in files) {
            // The lookup runs per entry only when no package was found for the parent.
            val superPackage = targetFileNew.superAppPackage ?: SupperAppHelper.findSuperAppPackage(f.absolutePath, targetFileNew.userId)
            if (acceptFile(f.absolutePath)) {
                continue
            }
            // Each subfolder gets its own coroutine through scanFolder, which makes the first
            // level parallel.
            if (f.isDirectory) {
                scanFolder(targetFileNew.copy(file = f, superAppPackage = superPackage), count, parentScope)
            } else {
                emitFile(targetFileNew.copy(file = f, superAppPackage = superPackage), count, true)
            }
        }
    }

    /**
     * Scans the folder in a new coroutine of [parentScope].
     */
    @ExperimentalCoroutinesApi
    fun scanFolder(targetFile: ScanTarget, count: AtomicInteger, parentScope: CoroutineScope): Job {
        // scanFile receives the same parentScope, so its isActive checks follow that scope rather
        // than the new job.
        return parentScope.launch {
            scanFile(targetFile, count, parentScope)
        }
    }

    companion object {
        private const val TAG = "PathFileProducerImpl"
    }
}
