/*
 * Restores events from an XML calendar file in the backup directory: a separate parse of the file
 * gives the count, then each parsed event is converted to ContentValues, reported as progress and
 * handed to addEvent.
 */
package app.calendar.vcal

import android.content.Context
import com.mediatek.vcalendar.VCalStatusChangeOperator
import java.io.File
import app.log.Logger

class XmlCalendarHelper(srcPath: String, operator: VCalStatusChangeOperator, context: Context) :
        VCalBaseHelper(operator, context) {

    override val tag: String
        get() = TAG
    var srcPath: String

    init {
        // Set after the base init has run, so base construction cannot use it.
        this.srcPath = srcPath + File.separator + "OnePlusCalendar.xml"
    }

    override fun startOperation() {
        isCancelled = false
        listener.vCalOperationStarted(this.totalCount)
        this.currentCount = 0
        val events: List<CalendarEvent> = CalendarXmlParser.parseEvents(srcPath)
        Logger.d(TAG, "startParse $srcPath")
        for (event in events) {
            if (isCancelled) {
                Logger.i(TAG, "Cancel !!!")
                break
            }

            //Set the data to contentValues
            val eventValues = event.toContentValues()

            // Progress is reported before each event is added, so the first update shows 0.
            listener.vCalProcessStatusUpdate(this.currentCount, this.totalCount)
            addEvent(eventValues)

            this.currentCount++
            Logger.d(TAG, "currentCnt = $currentCount totalCnt = $totalCount")
        }

        //callback operation finished
        if (!isCancelled) {
            // The finished callback fires before the final flush writes the last partial batch;
            // after a cancel neither runs.
            listener.vCalOperationFinished(this.currentCount, this.totalCount, 0)

            // Last flush
            flushBatch()
        }
    }

    override fun onCleanup() {
    }

    override fun countEvents(): Int {
        return CalendarXmlParser.parseRestoreCount(srcPath)
    }

    companion object {
        private const val TAG = "OneplusCalendarHelper"
    }
}
