package ui.common

import androidx.lifecycle.Observer
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.common.event.ConsumableLiveEvent
import com.oplus.backuprestore.common.utils.DateUtil
import com.oplus.backuprestore.common.utils.SharedPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CommonModuleTest {

    @Before
    fun attach() {
        BaseApplication.attachApplication(RuntimeEnvironment.getApplication())
    }

    @Test
    fun anEventReachesItsObserversOnlyAsOftenAsItMayBeConsumed() {
        val event = ConsumableLiveEvent<Int>()
        val first = mutableListOf<Int>()
        val second = mutableListOf<Int>()
        event.observeForever(Observer { first.add(it) })
        event.setValue(3)
        // a page that starts observing later (after a rotation) does not get the old event again
        event.observeForever(Observer { second.add(it) })
        assertEquals(listOf(3), first)
        assertEquals(emptyList<Int>(), second)

        // the page-switch form delivers its value twice
        val pageEvent = ConsumableLiveEvent(1, 2)
        val seen = mutableListOf<Int>()
        repeat(3) { pageEvent.observeForever(Observer { seen.add(it) }) }
        assertEquals(listOf(1, 1), seen)
    }

    @Test
    fun agreeingToAStatementClearsTheFlagThePrivacyCheckReads() {
        val config = SharedPrefManager.getLocalConfigSP()
        assertTrue(config.showMelsaRenPrivacyFlag2)
        config.setShowMelsaRenPrivacyStatement(false)
        assertFalse(SharedPrefManager.getLocalConfigSP().showMelsaRenPrivacyFlag2)
        // the backup and restore statement is asked for on its own
        assertTrue(SharedPrefManager.getLocalConfigSP().showBRPrivacyFlag2)

        // granting the app ops once is remembered for the app ops check too
        val defaults = SharedPrefManager.getDefaultSP()
        assertFalse(defaults.isAppOpsGranted())
        defaults.showDefaultFlag = true
        assertTrue(SharedPrefManager.getDefaultSP().isAppOpsGranted())
    }

    @Test
    fun backupFolderTimesReadBack() {
        val time = Calendar.getInstance().apply {
            set(2023, Calendar.MARCH, 4, 5, 6, 7)
            set(Calendar.MILLISECOND, 0)
        }
        val name = DateUtil.formatTime(time.timeInMillis)
        assertEquals("2023-03-04-050607", name)
        assertEquals(time.timeInMillis, DateUtil.parseToCalendar(name)?.timeInMillis)
        assertNull(DateUtil.parseToCalendar("Data"))
        assertNull(DateUtil.parseToCalendar(""))
    }
}
