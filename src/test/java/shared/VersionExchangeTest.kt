package shared

import android.os.Build
import app.backup.util2.VersionUtils
import app.util.CloneCacheUtils
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.foundation.utils.Version
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.PhoneBrandUtils

/**
 * The version two phones exchange on connecting (command 1000): what one phone writes the other
 * reads back, and the decisions taken on the paired version.
 */
@RunWith(RobolectricTestRunner::class)
class VersionExchangeTest {

    @Before
    fun attach() {
        BaseApplication.attachApplication(RuntimeEnvironment.getApplication())
    }

    @After
    fun reset() {
        VersionUtils.localVersion = null
        VersionUtils.setPairedVersion(null)
        VersionUtils.connectionMode = -1
    }

    @Test
    fun versionSentByOnePhoneIsReadBackByTheOther() {
        val local = VersionUtils.initVersion(RuntimeEnvironment.getApplication())
        local.setClientId("c1d2e3f4")
        local.generateRandomId()

        val peer = Version().parse(local.toCompactString(false))

        assertEquals(CloneCacheUtils.getBase64EncodeString(Build.BRAND, true, false), peer.brand)
        assertEquals(local.brand, peer.brand)
        assertEquals("c1d2e3f4", peer.clientId)
        assertEquals(local.appVersionName, peer.appVersionName)
        assertEquals(local.isOversea, peer.isOversea)
        assertEquals(local.model, peer.model)
        assertEquals(1012, peer.transferVersion)
        assertEquals(local.featureFlags, peer.featureFlags)
        assertEquals(local.randomId, peer.randomId)
        assertEquals(local.serialNumber, peer.serialNumber)

        // The new phone keeps it as the paired version; the old phone's brand is read from it.
        VersionUtils.setPairedVersion(peer)
        assertEquals(local.brand, PhoneBrandUtils.getOldPhoneBrand())
    }

    @Test
    fun olderPeersShortVersionLeavesTheNewFieldsEmpty() {
        // An older app sends fewer fields (here the first 18).
        val peer = Version().parse("Model X,a10,V7 22,1200,12.0.1,1011,0,1024,false,,rid,22,3,,29,false,,pkg")
        assertEquals("", peer.brand)
        assertEquals("", peer.clientId)
        assertEquals("12.0.1", peer.appVersionName)
        assertEquals(1011, peer.transferVersion)
        assertEquals(29, peer.androidSdk)
    }

    @Test
    fun compatibilityIsDecidedOnTheMajorVersions() {
        val local = VersionUtils.initVersion(RuntimeEnvironment.getApplication())
        val same = Version().parse(local.toCompactString(false))
        VersionUtils.setPairedVersion(same)
        // Same Android and OS versions: this phone is not the higher one.
        assertFalse(VersionUtils.isVersionCompatible())
        assertEquals(0, VersionUtils.comparePairedVersion())

        val older = Version().parse(local.toCompactString(false))
        older.setAndroidVersion("a9")
        older.setOsVersionInt(local.osVersionInt - 4)
        older.setTransferVersion(911)
        VersionUtils.setPairedVersion(older)
        assertTrue(VersionUtils.isVersionCompatible())
        // 911 cannot be split into main/minor parts: this side counts as newer.
        assertEquals(1, VersionUtils.comparePairedVersion())

        val newer = Version().parse(local.toCompactString(false))
        newer.setTransferVersion(1107)
        VersionUtils.setPairedVersion(newer)
        assertEquals(10 - 11, VersionUtils.comparePairedVersion())
    }
}
