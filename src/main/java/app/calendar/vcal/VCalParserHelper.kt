/*
 * Parses a vCalendar source one VEVENT at a time. FileOperationHelper is opened from srcUri in
 * init and supplies each event string. VComponentBuilder turns that string into ContentValues,
 * which go to addEvent, while the listener receives start, progress, error and finish calls.
 * countEvents reports the helper's event count, and onCleanup closes the helper.
 */
package app.calendar.vcal

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import app.log.Logger
import com.mediatek.vcalendar.FileOperationHelper
import com.mediatek.vcalendar.VCalStatusChangeOperator
import com.mediatek.vcalendar.component.VCalendar
import com.mediatek.vcalendar.component.VComponentBuilder
import java.io.IOException

class VCalParserHelper @Throws(IOException::class) constructor(srcUri: Uri, listener: VCalStatusChangeOperator, context: Context) : VCalBaseHelper(listener, context) {

    @JvmField
    var helper: FileOperationHelper

    override fun startOperation() {
        isCancelled = false
        listener.vCalOperationStarted(totalCount)
        currentCount = 0
        // isCancelled is reset just above and checked on every pass, so a cancel ends the loop
        // before the next event string is read.
        while (!isCancelled && helper.hasNextVEvent()) {
            val str = helper.getNextVEventString()
            Logger.debug(TAG, "startParse: ------------------- str  ==" + str)
            val cv = ContentValues()
            try {
                val e = VComponentBuilder.buildEvent(str)
                e.toEventsContentValue(cv)
            } catch (e: VComponentBuilder.FormatException) {
                Logger.e(TAG, "startParse: VEvent to contentvalues failed. " + e)
                listener.vCalOperationExceptionOccured(currentCount, totalCount, 0)
                // continue skips both addEvent and currentCount++, so a malformed event is not
                // counted. With 3 events of which one is bad, the finish call reports 2 of 3.
                continue
            }
            // No progress update is sent for the last event; the vCalOperationFinished call after
            // the loop reports it.
            if (helper.hasNextVEvent()) {
                listener.vCalProcessStatusUpdate(currentCount, totalCount)
            }
            addEvent(cv)
            currentCount++
            Logger.debug(TAG, "currentCnt = $currentCount totalCnt = $totalCount")
        }
        if (!isCancelled) {
            listener.vCalOperationFinished(currentCount, totalCount, 0)
            // The finish callback fires before flushBatch, and neither runs after a cancel.
            flushBatch()
        }
        // This runs even after a cancel, so timezones collected during this parse do not carry
        // into the next one.
        VCalendar.getTimezoneList().clear()
    }

    override fun onCleanup() {
        helper.close()
    }

    override val tag: String
        get() = TAG

    override fun countEvents(): Int {
        return helper.vEventsCount
    }

    companion object {
        private const val TAG: String = "VCalParserHelper"
    }

    /**
     * helper has no initializer, so it is assigned here; the constructor declares IOException for
     * failures while opening the source.
     */
    init {
        helper = FileOperationHelper(srcUri, context)
        Logger.debug(TAG, "VCalParserHelper init")
    }
}
