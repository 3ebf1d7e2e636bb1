/*
 * Turns note HTML files received during a restore into text notes in a note content provider.
 * messageReceived passes matching paths to onReceiveHwDocFile, which raises the counters and emits
 * each path into a shared flow. The collector started by runStartParseListener takes the paths one
 * by one, parses each with parseHtmlToNoteInfo and inserts it with insertToColorNote.
 * waitImportFinish blocks on a shared lock until every counted file is done or finishParsing is
 * called, so runStartParseListener must run before files arrive.
 */
package com.oplus.melsaren.filter

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import android.text.Html
import app.backup.util2.VersionUtils
import app.filter.AbstractSender
import app.filter.BaseFilter
import app.filter.FilterChain
import app.log.Logger
import app.log.SdkVersions
import app.remaintime.RemainTime
import app.remaintime.RemainTimeManager
import app.uid.HtmlAnalyzeUtil
import app.uid.TextNoteUri
import app.uid.UniqueId.create as createGuid
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.msg.FileMessage
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import note.NoteInfo
import untar.UnTarFileTaskManager

/**
 * A singleton, so counters, flags and the collector job are shared by all callers and persist
 * until runStartParseListener resets them.
 */
object HWNoteHandleFilter : BaseFilter() {

    private const val TAG = "HWNoteHandleFilter"
    /**
     * Matches a note anywhere in the path; group 1 is the file name without extension, e.g.
     * ".../NotePad/Trip.html" gives "Trip".
     */
    private val HTML_FILE_PATTERN =
        Pattern.compile("/storage/emulated/0/Documents/NotePad/([^/]+)\\.html")

    /**
     * Volatile because finishParsing writes it while waitImportFinish reads it on another thread.
     */
    @Volatile
    var parseFinished = false
        private set
    private var totalTimeCost = 0L
    /**
     * When false, files are ignored, isHwNoteFile answers false and waitImportFinish returns at
     * once.
     */
    var enabled: Boolean = false
    private var parseJob: Job? = null
    private val scope = CoroutineScope(CoroutineName("HWNoteHandle"))
    /**
     * With no replay, a path emitted while no collector is active is dropped; the large buffer
     * lets emitters run ahead of slow parsing.
     */
    private val filePathChannel = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 5000)
    /**
     * completedCount counts handled files whether they succeeded or not; remainingCount is total
     * minus completed.
     */
    private var remainingCount = AtomicInteger(0)
    private var totalCount = AtomicInteger(0)
    private var completedCount = AtomicInteger(0)
    private val lock = Object()

    /**
     * Converts one received note html file into a text note and updates the progress counters.
     */
    private fun handleHwNotePath(realFileSavePath: String) {
        var isResultSuccess = false
        val start = SystemClock.elapsedRealtime()
        runCatching {
            val m = HTML_FILE_PATTERN.matcher(realFileSavePath)
            if (!m.find()) return@runCatching
            // Only the matched part is parsed, so any prefix before the NotePad directory is
            // dropped.
            val notePath = m.group(0) ?: return@runCatching
            val noteInfo = parseHtmlToNoteInfo(notePath)
            val curTitle = m.group(1)
            // The file name replaces the title chosen by parseHtmlToNoteInfo; a null noteInfo
            // stays null and the insert is skipped.
            if (curTitle != null) {
                noteInfo?.title = curTitle
            }
            isResultSuccess = noteInfo?.let { insertToColorNote(it) } ?: false
        }.onFailure {
            Logger.error(TAG, "handleHwNotePath exception $it $realFileSavePath")
        }

        // Counters move even after a failure, so one bad file cannot keep waitImportFinish
        // waiting.
        remainingCount.decrementAndGet()
        completedCount.incrementAndGet()
        RemainTimeManager.setCommonTypeFinish("hw_note_$completedCount", 1, false)
        val timeCost = SystemClock.elapsedRealtime() - start
        totalTimeCost += timeCost
        Logger.debug(
            TAG,
            "handleHwNotePath inserted end $realFileSavePath, result:$isResultSuccess timeCost:$timeCost " +
                    "totalDoc:${totalCount} remainDoc:${remainingCount} complete:${completedCount}"
        )
        // Waiters are woken only once all counted files are done and the untar task for media type
        // "128" has finished, since more files could still arrive before that.
        if (completedCount.get() == totalCount.get() &&
            UnTarFileTaskManager.getInstance().isUntarFinished(UnTarFileTaskManager.convertMediaType("128"))
        ) {
            synchronized(lock) {
                lock.notifyAll()
                Logger.info(TAG, "handleHwNotePath all end, timeCost:$totalTimeCost ms " +
                        "complete:$completedCount total:$totalCount")
            }
        }
    }

    /**
     * Creation and update time are both set to now; success is read from the "result" query
     * parameter of the returned URI, and a null note, null URI or exception gives false.
     */
    fun insertToColorNote(noteInfo: NoteInfo?): Boolean {
        Logger.info(TAG, "insertToColorNote noteInfo：${noteInfo?.title}")
        if (noteInfo == null) {
            return false
        }
        return runCatching {
            val context = BackupRestoreApplication.getGlobalContext()
            val contentResolver = context.contentResolver
            val curTime = System.currentTimeMillis()
            val insertValue = ContentValues().apply {
                put("content", noteInfo.content)
                put("package_name", VersionUtils.getPackageName())
                put("title", noteInfo.title)
                put("guid", noteInfo.guid)
                put("created", curTime)
                put("updated", curTime)
                put("state", 0)
                put("version", 1)
                put("thumb_type", 2)
            }
            val insertUri = TextNoteUri.getTextNoteUri()
            val resultUri = contentResolver.insert(insertUri, insertValue)
            Logger.info(
                TAG, "insertToColorNote" +
                        " useTime:${System.currentTimeMillis() - curTime}" +
                        " ,noteInfo：${noteInfo.title} , result$resultUri"
            )
            resultUri?.getQueryParameter("result") == "success"
        }.onFailure {
            Logger.error(TAG, "insertToColorNote error e:$it")
        }.getOrElse { false }
    }

    fun isHwNoteFile(filePath: String) =
        enabled && HTML_FILE_PATTERN.matcher(filePath).find()

    /**
     * Reads the note provider's meta-data flag that tells whether text notes may be inserted.
     */
    @SuppressLint("NewApi")
    fun isSupportInsertNote(): Boolean {
        // Below Tiramisu, or when the local version reports enabled, the provider is not queried
        // and the answer is false.
        if (SdkVersions.isAtLeastTiramisu() && !VersionUtils.getLocalVersion().isEnabled()) {
            Logger.info(TAG, "isSupportInsertNote check provider info")
            try {
                val cn = ComponentName.createRelative(
                    "com.coloros.note",
                    "com.nearme.note.db.NotesProvider"
                )
                val context = BackupRestoreApplication.getGlobalContext()
                val providerInfo = if (SdkVersions.isAtLeastS()) {
                    context.packageManager.getProviderInfo(
                        cn, PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    )
                } else {
                    context.packageManager.getProviderInfo(cn, PackageManager.GET_META_DATA)
                }
                // A missing meta-data bundle or key counts as unsupported, and a missing provider
                // package also ends in false.
                val enable = providerInfo.metaData?.getBoolean(
                    "com.oplus.note.db.insert_text_note", false
                ) ?: false
                Logger.info(TAG, "isSupportInsertNote enable:$enable")
                return enable
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.error(TAG, "e:${e.message}")
            }
        }
        Logger.info(TAG, "isSupportInsertNote enable:false")
        return false
    }

    fun onReceiveHwDocFile(filePath: String, isFromUntar: Boolean = false) {
        if (!enabled) {
            return
        }
        // Counters are raised at the call site, before the coroutine runs, so totalCount never
        // lags behind files already handed over.
        remainingCount.incrementAndGet()
        val total = totalCount.incrementAndGet()
        // Emitting inside a launched coroutine keeps the caller from suspending; the remain-time
        // key uses this file's place in totalCount, e.g. the third file gives "hw_note_3_1".
        scope.launch {
            RemainTimeManager.addRemainTime("hw_note_${total}_1", RemainTime(1, 100f, 1f))
            Logger.info(
                TAG,
                "onReceiveHwDocFile $filePath fromUntar:$isFromUntar totalDoc:${totalCount} remainDoc:${remainingCount} complete:${completedCount}"
            )
            filePathChannel.emit(filePath)
        }
    }

    fun parseHtmlToNoteInfo(file: String): NoteInfo? {
        Logger.info(TAG, "parseHtmlToNoteInfo file:$file")
        val uid = createGuid()
        // The HTML is turned into plain text, then each run of repeated newlines is cut to one, so
        // "a\n\n\nb" becomes "a\nb".
        val content = HtmlAnalyzeUtil.analyze(
            file, uid
        ).let {
            if (SdkVersions.isAtLeastNougat()) {
                Html.fromHtml(
                    it,
                    Html.FROM_HTML_MODE_COMPACT
                ).toString()
            } else {
                Html.fromHtml(it).toString()
            }
        }.replace(Regex("(\n)\\1+"), "$1")
        // Title and body are read from HtmlAnalyzeUtil after analyze returns, not from its result,
        // so this must follow the analyze call.
        val title = HtmlAnalyzeUtil.title
        val body = HtmlAnalyzeUtil.getTrimmedBodyText()
        // A note is returned only when the text is not blank and the title or the body has text;
        // null is counted as a failure by the caller.
        return if ((content.isBlank() || (title.isNullOrBlank() && body.isNullOrBlank()))) {
            null
        } else {
            NoteInfo().apply {
                this.guid = uid
                // Without a title the body text is used instead
                this.title =
                    if (title.isNullOrBlank()) if (!body.isNullOrBlank()) body else "" else title
                this.content =
                    content
                this.type = 2
            }
        }
    }

    /**
     * Ends a run: releases waitImportFinish and cancels the collector, so paths emitted afterwards
     * are not handled.
     */
    fun finishParsing() {
        synchronized(lock) {
            lock.notifyAll()
        }
        parseFinished = true
        parseJob?.cancel()
    }

    /**
     * Resets all counters and the time sum, then replaces any earlier collector with one on the IO
     * dispatcher.
     */
    fun runStartParseListener() {
        totalCount.set(0)
        remainingCount.set(0)
        completedCount.set(0)
        totalTimeCost = 0

        parseFinished = false
        parseJob?.cancel()
        parseJob = scope.launch(Dispatchers.IO) {
            Logger.info(TAG, "runStartParseListener")
            // Paths are handled one at a time in emission order, so totalTimeCost has a single
            // writer; ensureActive stops work once the job is cancelled.
            filePathChannel.collect { realFileSavePath ->
                ensureActive()
                runCatching {
                    handleHwNotePath(realFileSavePath)
                }.onFailure {
                    Logger.error(TAG, "handleHwNotePath exception $it   $realFileSavePath")
                }
            }
        }
    }

    fun waitImportFinish() {
        Logger.info(TAG, "waitImportFinish ")
        if (enabled) {
            synchronized(lock) {
                // Waiting ends when parseFinished is set or all counted files are done; the
                // two-second timed wait rechecks even if a notification came before the wait
                // began, and with nothing counted 0 equals 0, so it returns at once.
                while (!parseFinished && completedCount.get() != totalCount.get()) {
                    lock.wait(2000)
                }
            }
        }
        Logger.info(TAG, "waitImportFinish end")
    }

    @Throws(Exception::class)
    override fun messageReceived(
        dispatcher: FilterChain.FilterDispatcher?,
        data: AbstractSender?, context: Context
    ) {
        super.messageReceived(dispatcher, data, context)
        if (data is FileMessage) {
            val fileInfo = data.fileInfo
            // Only files whose extra info gives type "128" and whose path matches the pattern are
            // taken; a missing type falls back to 0, which never equals "128".
            val fileType = fileInfo.extraInfo?.get("file_type") ?: 0
            val realFileSavePath = fileInfo.realFileSavePath
            if ("128" == fileType && HTML_FILE_PATTERN.matcher(
                    realFileSavePath
                ).find()
            ) {
                onReceiveHwDocFile(realFileSavePath)
            }
        }
    }
}
