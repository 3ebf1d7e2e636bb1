package data

import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import app.calendar.vcal.VCalBaseHelper
import app.calendar.vcal.VCalParserHelper
import com.mediatek.vcalendar.VCalStatusChangeOperator
import com.mediatek.vcalendar.component.VCalendar
import java.io.File
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A calendar.vcs backup imported into the calendar provider, twice. */
@RunWith(RobolectricTestRunner::class)
class VCalendarImportTest {

    private class Listener : VCalStatusChangeOperator {
        val calls = mutableListOf<String>()
        override fun vCalOperationStarted(totalCnt: Int) { calls += "started $totalCnt" }
        override fun vCalProcessStatusUpdate(currentCnt: Int, totalCnt: Int) {}
        override fun vCalOperationFinished(successCnt: Int, totalCnt: Int, type: Int) { calls += "finished $successCnt/$totalCnt" }
        override fun vCalOperationExceptionOccured(currentCnt: Int, totalCnt: Int, type: Int) { calls += "error at $currentCnt" }
        override fun vCalOperationCanceled(finishedCnt: Int, totalCnt: Int) { calls += "cancelled" }
    }

    private val vcs = listOf(
        "BEGIN:VCALENDAR", "VERSION:2.0",
        "BEGIN:VTIMEZONE", "TZID:Europe/Berlin", "END:VTIMEZONE",
        "BEGIN:VEVENT", "SUMMARY:Team\\, weekly", "LOCATION:O'Brien's room",
        "DTSTART;TZID=Europe/Berlin:20240105T090000", "DTEND;TZID=Europe/Berlin:20240105T100000",
        "DESCRIPTION:Agenda: budget and ", " hiring",
        "BEGIN:VALARM", "ACTION:DISPLAY", "DESCRIPTION:reminder", "TRIGGER:-PT15M", "END:VALARM",
        "END:VEVENT",
        "BEGIN:VEVENT", "SUMMARY;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Gym =E2=98=", "=80", "DTSTART;VALUE=DATE:20240210",
        "RRULE:FREQ=WEEKLY;WKST=MO;BYDAY=TU;WKST=SU", "END:VEVENT",
        "BEGIN:VEVENT", "SUMMARY:No start", "END:VEVENT",
        "END:VCALENDAR"
    ).joinToString("\r\n")

    @Test
    fun importsEventsSkipsBrokenOneAndDuplicates() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(FakeCalendarProvider::class.java, CalendarContract.AUTHORITY)
        val dir = File(context.filesDir, "cal backup").apply { mkdirs() }
        File(dir, "calendar.vcs").writeText(vcs)

        repeat(2) { run ->
            val listener = Listener()
            val helper = VCalBaseHelper.create(dir.path, listener, context)
            assertTrue(helper is VCalParserHelper)
            helper.startOperation()
            helper.onCleanup()
            assertEquals("run $run", listOf("started 3", "error at 2", "finished 2/3"), listener.calls)
            assertTrue(VCalendar.getTimezoneList().isEmpty())
        }

        context.contentResolver.query(Events.CONTENT_URI, null, null, null, "dtstart")!!.use {
            assertEquals("the second run adds nothing", 2, it.count)
            it.moveToFirst()
            assertEquals("Team, weekly", it.getString(it.getColumnIndex(Events.TITLE)))
            assertEquals("Agenda: budget and hiring", it.getString(it.getColumnIndex(Events.DESCRIPTION)))
            assertEquals(1704441600000L, it.getLong(it.getColumnIndex(Events.DTSTART)))
            assertEquals(1704441600000L + 3600000L, it.getLong(it.getColumnIndex(Events.DTEND)))
            assertEquals(1, it.getInt(it.getColumnIndex(Events.HAS_ALARM)))
            assertEquals(TimeZone.getTimeZone("Europe/Berlin").id, it.getString(it.getColumnIndex(Events.EVENT_TIMEZONE)))
            it.moveToNext()
            assertEquals("Gym \u2600", it.getString(it.getColumnIndex(Events.TITLE)))
            assertEquals(1, it.getInt(it.getColumnIndex(Events.ALL_DAY)))
            assertEquals("FREQ=WEEKLY", it.getString(it.getColumnIndex(Events.RRULE)))
            assertEquals("P1D", it.getString(it.getColumnIndex(Events.DURATION)))
            assertNull(it.getString(it.getColumnIndex(Events.DTEND)))
        }
        context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)!!.use {
            assertEquals("the local calendar is made once", 1, it.count)
        }
    }
}
