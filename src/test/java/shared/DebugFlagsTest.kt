package shared

import android.util.Log
import app.clone.filter.DebugFlags
import app.log.Logger
import com.oplus.backuprestore.common.base.BaseApplication
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The clone filter switches follow the log level; its config gives the package lists. */
@RunWith(RobolectricTestRunner::class)
class DebugFlagsTest {
    private val level = Logger.getLogLevel()

    @Before
    fun attach() {
        // What BaseApplication.onCreate does in the app: the running Application reaches the holders.
        BaseApplication.attachApplication(RuntimeEnvironment.getApplication())
    }

    @After
    fun restore() {
        Logger.setLogLevel(level)
        DebugFlags.init()
    }

    @Test
    fun switchesFollowTheLogLevel() {
        // a phone starts at the normal level: the debug-only features stay off until debug is switched on
        assertFalse(Logger.isDebugEnabled() || DebugFlags.isDebugEnabled())
        Logger.setLogLevel(Log.DEBUG)
        DebugFlags.init()
        assertTrue(DebugFlags.debug && DebugFlags.isDebugEnabled())
        assertFalse(DebugFlags.verbose || DebugFlags.debugMode)

        Logger.setLogLevel(Log.VERBOSE)
        DebugFlags.refresh()
        assertTrue(DebugFlags.VERBOSE && DebugFlags.isVerbose && DebugFlags.debugMode)

        Logger.setLogLevel(Log.INFO)
        DebugFlags.init()
        assertFalse(DebugFlags.enabled || DebugFlags.DEBUG)
    }

    @Test
    fun withoutConfigNothingIsListedAndDefaultsHold() {
        DebugFlags.update(RuntimeEnvironment.getApplication())
        assertFalse(DebugFlags.isBlackPackageForRestore("com.a", fromNewPhone = false, false, "/x/com.a.apk"))
        assertTrue(DebugFlags.getPriorityPackages(null).isEmpty())
        assertNull(DebugFlags.getDefaultAppPackages(null))
        assertEquals(2, DebugFlags.getSwitch160MThreshold())
        assertFalse(DebugFlags.isSupport5gSwitch())
    }

    @Test
    fun parseConfig_readsListsMapsValuesAndRejectsAnOlderStream() {
        val xml = """<filter><version>3</version>
            <value name="switch_160m_threshold">4</value>
            <list name="priority_packages"><item>com.a</item><item>com.b</item></list>
            <map name="super_app_folders"><item key="com.chat">Chat/Media</item><item key="com.chat">Chat/Files</item></map>
            </filter>"""
        val config = DebugFlags.parseConfig(null, xml.byteInputStream(), 3)!!
        assertEquals("4", config.values["switch_160m_threshold"])
        assertEquals(listOf("com.a", "com.b"), config.lists["priority_packages"])
        assertEquals(listOf("Chat/Media", "Chat/Files"), config.maps["super_app_folders"]!!["com.chat"])

        // the provider holds version 4: the asset's version 3 is too old
        assertNull(DebugFlags.parseConfig(null, xml.byteInputStream(), 4))
        // the provider's own text is taken whatever its version
        assertEquals(listOf("com.a", "com.b"), DebugFlags.parseConfig(xml, null, 4)!!.lists["priority_packages"])
    }
}
