/*
 * Restores calendar events from backup data into a local calendar in the Android calendar
 * provider, with subclasses supplying the source parsing through startOperation, countEvents and
 * tag. Construction first makes sure the local calendar exists, and creates it when the query
 * finds no row. Subclasses turn each source event into ContentValues and pass them to addEvent,
 * which normalizes the recurrence rule, skips events already stored and queues inserts that
 * flushBatch applies in batches. Progress and cancellation go to the operator through currentCount
 * and the lazily counted totalCount, and the companion's create picks the subclass from the files
 * found in the backup directory.
 */
package app.calendar.vcal

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.text.TextUtils
import app.log.Logger
import com.mediatek.vcalendar.VCalStatusChangeOperator
import java.io.File
import java.io.IOException
import java.util.TimeZone

/**
 *
 * provided:
 *  [pendingOperations], [totalCount], [currentCount]
 *
 * init :
 *  check calendar is existed or create calendar
 *
 */
abstract class VCalBaseHelper(operator: VCalStatusChangeOperator, context: Context) {

    /**
     * Runs the whole restore; addEvent writes only once 200 inserts are pending, so the rest needs
     * a final flushBatch.
     */
    abstract fun startOperation()
    abstract fun onCleanup()
    /**
     * Reached through totalCount, which caches the first result.
     */
    abstract fun countEvents(): Int
    /**
     * Read by the base init through logTag before subclass initializers have run, so it must not
     * depend on subclass fields.
     */
    abstract val tag: String

    val logTag: String
        get() = tag

    var isCancelled: Boolean = false
        set(canceled) {
            field = canceled
        }
    val listener: VCalStatusChangeOperator
    val context: Context
    val resolver: ContentResolver

    /**
     * Number of events processed so far; subclasses advance it and cancel reports it.
     */
    var currentCount = 0
    protected var cachedTotalCount: Int? = null

    /**
     * Counted on first read, then cached; e.g. if countEvents returns 37, later reads return 37
     * without counting again.
     */
    val totalCount: Int
        get() {
            if (cachedTotalCount == null) {
                cachedTotalCount = countEvents()
            }
            return cachedTotalCount!!
        }

    /**
     * Inserts waiting for the next applyBatch; addEvent fills the list and flushBatch empties it.
     */
    private val pendingOperations = ArrayList<ContentProviderOperation>()

    /**
     * Runs whenever any subclass is constructed, so creating a helper can insert a calendar into
     * the provider.
     */
    init {
        this.listener = operator
        this.context = context
        this.resolver = context.contentResolver
        Logger.d(logTag, "VCalBaseHelper init")

        if (!calendarExists()) {
            createCalendar()
        }
    }

    fun cancel() {
        isCancelled = true
        // Reading totalCount here may call countEvents if it has not been read yet.
        listener.vCalOperationCanceled(currentCount, totalCount)
    }

    /**
     * Add event values to contentProviderOperations list
     * If full, commit it to contentProvider
     */
    fun addEvent(eventValues: ContentValues) {
        Logger.d(logTag, "eventValues = $eventValues")
        // Normalized before the duplicate check, so the RRULE compared against stored events is
        // the same one that gets inserted.
        stripWkst(eventValues)
        if (eventExists(eventValues)) {
            return
        }

        // Inserts go to the sync-adapter events URI, while the duplicate query uses the plain
        // events URI.
        val opt = ContentProviderOperation.newInsert(eventsUri)
                .withValues(eventValues)
                .build()
        pendingOperations.add(opt)
        if (pendingOperations.size == MAX_OPERATIONS_COUNT) {
            flushBatch()
        }
    }

    /**
     * Commit pending operations to the calendar provider
     */
    fun flushBatch() {
        if (pendingOperations.size > 0) {
            try {
                // All queued inserts are sent in one batch; the list is cleared only after
                // success, so on an exception they stay queued and are sent again by the next
                // flush.
                resolver.applyBatch(CalendarContract.AUTHORITY, pendingOperations)
                pendingOperations.clear()
            } catch (e: Exception) {
                Logger.w(logTag, "doInert, Exception: $e")
            }
        }
    }

    fun eventExists(values: ContentValues): Boolean {
        var cursor: Cursor? = null
        cursor = findExistingEvent(values)

        if (cursor != null) {
            cursor.use {
                // Any matching row counts as a duplicate; use closes the cursor on return.
                return it.count > 0
            }
        }
        // A null cursor from a failed query counts as no duplicate, so the event gets inserted.
        return false
    }

    fun findExistingEvent(cv: ContentValues): Cursor? {
        var title: String?
        val builder = StringBuilder()
        // An event matches when it is not deleted and title, location, all-day flag, start time,
        // description and either end time or recurrence rule all equal the new values.
        builder.append(Events.DELETED)
        builder.append("=0")
        builder.append(" AND ")
        title = cv.getAsString(Events.TITLE)
        var cursor: Cursor? = null
        // An empty or missing title matches stored rows whose title is either empty or NULL.
        if (TextUtils.isEmpty(title)) {
            builder.append("(")
            builder.append(Events.TITLE)
            builder.append("=''")
            builder.append(" OR ")
            builder.append(Events.TITLE)
            builder.append(" IS NULL")
            builder.append(")")
        } else {
            // single quotes are doubled so the value stays inside the SQL string literal
            if (title!!.contains("'")) {
                title = title.replace("'".toRegex(), "''")
            }
            builder.append(Events.TITLE)
            builder.append("='")
            builder.append(title)
            builder.append("'")
        }
        builder.append(" AND ")
        var location = cv.getAsString(Events.EVENT_LOCATION)
        if (TextUtils.isEmpty(location)) {
            builder.append("(")
            builder.append(Events.EVENT_LOCATION)
            builder.append("=''")
            builder.append(" OR ")
            builder.append(Events.EVENT_LOCATION)
            builder.append(" IS NULL")
            builder.append(")")
        } else {
            if (location.contains("'")) {
                location = location.replace("'".toRegex(), "''")
            }
            builder.append(Events.EVENT_LOCATION)
            builder.append("='")
            builder.append(location)
            builder.append("'")
        }

        builder.append(" AND ")
        builder.append(Events.ALL_DAY)
        builder.append("=")
        val allDay = cv.getAsInteger(Events.ALL_DAY)
        // A missing ALL_DAY value is compared as 0 and any nonzero value as 1.
        if (allDay == null || allDay == 0) {
            builder.append("0")
        } else {
            builder.append("1")
        }

        builder.append(" AND ")
        builder.append(Events.DTSTART)
        builder.append("=")
        val date = cv.getAsLong(Events.DTSTART)
        builder.append(date)

        builder.append(" AND ")
        val rRule = cv.getAsString(Events.RRULE)
        // Non-recurring events compare DTEND; recurring events compare the RRULE text instead of
        // an end time.
        if (TextUtils.isEmpty(rRule)) {
            builder.append(Events.DTEND)
            builder.append("=")
            builder.append(cv.getAsLong(Events.DTEND))
        } else {
            builder.append(Events.RRULE)
            builder.append("=")
            builder.append("'")
            // Doubles quotes with a plain string replace, which has the same effect as the regex
            // replace used for the other fields.
            builder.append(rRule.replace("'", "''"))
            builder.append("'")
        }

        builder.append(" AND ")
        var description = cv.getAsString(Events.DESCRIPTION)
        if (TextUtils.isEmpty(description)) {
            builder.append("(")
            builder.append(Events.DESCRIPTION)
            builder.append("=''")
            builder.append(" OR ")
            builder.append(Events.DESCRIPTION)
            builder.append(" IS NULL")
            builder.append(")")
        } else {
            if (description.contains("'")) {
                description = description.replace("'".toRegex(), "''")
            }
            builder.append(Events.DESCRIPTION)
            builder.append("=")
            builder.append("'")
            builder.append(description)
            builder.append("'")
        }

        val where = builder.toString()
        Logger.d(logTag, "Selection:" + where)
        try {
            // There are no selection arguments, so every value is inlined in the string; a query
            // failure is logged and null returned, and the caller must close any cursor it gets.
            cursor = resolver.query(Events.CONTENT_URI, EVENT_PROJECTION, where, null, null)
        } catch (e: Exception) {
            Logger.e(logTag, "getExistedEventsCursor:$e")
        }
        return cursor
    }

    /**
     * Check whether the local calendar exists
     */
    fun calendarExists(): Boolean {
        var cursor: Cursor?
        cursor = context.contentResolver.query(calendarUri, null, null, null, null)
        Logger.d(logTag, "cursor = $cursor")
        if (cursor == null || cursor.count == 0) {
            if (cursor != null) {
                cursor.close()
            }
            return false
        }
        cursor.close()
        return true
    }

    /**
     * Create the local calendar
     */
    fun createCalendar() {
        val defaultTimezone = TimeZone.getDefault()
        val cv = ContentValues()
        cv.put(Calendars.OWNER_ACCOUNT, "acme")
        cv.put(Calendars.NAME, "com.acme.calendar")
        cv.put(Calendars.ACCOUNT_NAME, "OnePlusOS")
        cv.put(Calendars.ACCOUNT_TYPE, "LOCAL")
        cv.put(Calendars.CALENDAR_DISPLAY_NAME, "Acme")
        cv.put(Calendars.VISIBLE, 1)
        cv.put(Calendars.CALENDAR_COLOR, 0xFF738359.toInt())
        cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
        cv.put(Calendars.SYNC_EVENTS, 1)
        // The calendar takes the device's default time zone at creation.
        cv.put(Calendars.CALENDAR_TIME_ZONE, defaultTimezone.id)
        cv.put(Calendars.CAN_ORGANIZER_RESPOND, 0)
        Logger.i(logTag, "calendarUri = $calendarUri")
        try {
            // An insert failure is only logged, so construction goes on even when no calendar
            // could be created.
            context.contentResolver.insert(calendarUri, cv)
        } catch (e: Exception) {
            Logger.e(logTag, "calendar database is un normal!!!")
        }
    }

    /**
     * RRULE 中 WKST 出现两次时，截掉第一个 WKST 及其后的内容
     * @param vEventValues
     */
    fun stripWkst(vEventValues: ContentValues) {
        try {
            val rRule = vEventValues.getAsString(Events.RRULE)
            if (!TextUtils.isEmpty(rRule)) {
                val fields = rRule.split(";").toTypedArray()
                val fieldsCnt = fields.count { it.contains("WKST") }
                // Acts only when exactly two fields contain WKST, cutting the rule just before the
                // first WKST and dropping its leading semicolon; e.g.
                // FREQ=WEEKLY;WKST=MO;BYDAY=TU;WKST=SU has the first WKST at index 12, so
                // substring(0, 11) leaves FREQ=WEEKLY.
                if (fieldsCnt == 2) {
                    val pos = rRule.indexOf("WKST")
                    vEventValues.put(Events.RRULE, rRule.substring(0, pos - 1))
                }
            }
        } catch (e: Exception) {
            // If WKST starts the rule, pos - 1 is -1 and substring throws; the exception is logged
            // and the values stay unchanged.
            Logger.d(logTag, "removeTwiceWKST:$e")
        }
    }

    companion object {

        /**
         * Create a VCalBaseHelper for the backup data
         *
         * @param path root dir of the backup data
         * @param operator operator of restore
         * @param context context of caller
         * @return VCalBaseHelper
         */
        @JvmStatic
        @Throws(IOException::class)
        fun create(path: String, operator: VCalStatusChangeOperator, context: Context): VCalBaseHelper {
            val vcsFileName = "calendar.vcs"
            val vcsPath = path + File.separator + vcsFileName
            val vcsFile = File(vcsPath)
            // A calendar.vcs file in the backup directory selects the vCalendar parser; otherwise
            // the XML helper reads the same directory.
            return if (vcsFile.exists()) {
                val uri = Uri.parse("file://" + Uri.encode(vcsPath, "/"))
                VCalParserHelper(uri, operator, context)
            } else {
                XmlCalendarHelper(path, operator, context)
            }
        }

        private fun buildSyncUri(uri: Uri, accountName: String, accountType: String): Uri {
            // CALLER_IS_SYNCADAPTER together with the account name and type makes writes act as
            // that account's sync adapter, which the calendar provider requires for inserting
            // calendars.
            return uri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                    .build()
        }

        private val calendarUri = buildSyncUri(CalendarContract.Calendars.CONTENT_URI, "OnePlusOS", "LOCAL")
        private val eventsUri = buildSyncUri(Events.CONTENT_URI, "OnePlusOS", "LOCAL")
        private val EVENT_PROJECTION = arrayOf(Events._ID)

        /**
         * Count of queued inserts at which addEvent calls flushBatch.
         */
        private val MAX_OPERATIONS_COUNT = 200
    }
}
