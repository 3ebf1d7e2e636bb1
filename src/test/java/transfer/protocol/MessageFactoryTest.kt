package transfer.protocol

import android.app.Application
import android.os.Parcel
import com.oplus.backuprestore.compat.OSBaseApplication
import com.oplus.melsaren.msg.CommandMessage
import com.oplus.melsaren.msg.MessageFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * The command layer's rules: how arguments travel in a command's one string, and how a file
 * message names its target on the peer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageFactoryTest {

    @Test
    fun argumentsJoinAndSplitOnTheSeparator() {
        val args = arrayOf("1045", "path/with&odd_chars", "")
        val joined = MessageFactory.joinArgs(args)
        assertEquals("1045&_&path/with&odd_chars&_&", joined)
        // a trailing empty argument does not come back
        assertArrayEquals(arrayOf("1045", "path/with&odd_chars"), MessageFactory.splitArgs(joined))
        assertEquals("", MessageFactory.joinArgs(null))
        assertNull(MessageFactory.splitArgs(null))
    }

    @Test
    fun commandCarriesItsArgumentsEitherWay() {
        val fromArray = MessageFactory.INSTANCE.createArrayCommand(1, arrayOf("384", "/Backup/x"))
        assertEquals("384&_&/Backup/x", fromArray.getArgsString())
        val fromString = MessageFactory.INSTANCE.createStringCommand(1, "384&_&/Backup/x")
        assertArrayEquals(arrayOf("384", "/Backup/x"), fromString.getArgs())
        assertEquals(1, fromString.messageType)

        val parcel = Parcel.obtain()
        fromArray.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = CommandMessage.CREATOR.createFromParcel(parcel)
        assertEquals(1, back.command)
        assertArrayEquals(arrayOf("384", "/Backup/x"), back.getArgs())
        assertFalse(back.async)
        parcel.recycle()
    }

    @Test
    fun arrayCommandKeepsItsArgumentsThroughAParcelUnasked() {
        val sent = MessageFactory.INSTANCE.createArrayCommand(7, arrayOf("com.a", "com.b"))
        val parcel = Parcel.obtain()
        sent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = CommandMessage.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertArrayEquals(arrayOf("com.a", "com.b"), back.getArgs())
    }

    @Test
    fun fileMessageTargetsThePeersPackageFolder() {
        val app = RuntimeEnvironment.getApplication()
        OSBaseApplication.appContext = app
        val own = app.packageName
        val target = "/storage/emulated/0/Android/data/$own/files/a.vcf"
        val msg = MessageFactory.INSTANCE.createFileMessageWithExtras(
            File("/tmp/a.vcf"), target, "com.peer.clone", own, 1, "tok-1", mapOf("k" to "v", "" to "x", "e" to "")
        )
        assertEquals(0, msg.messageType)
        assertEquals("/storage/emulated/0/Android/data/com.peer.clone/files/a.vcf", msg.getTargetPath())
        assertEquals(mapOf("k" to "v", "token" to "tok-1"), msg.getExtras())

        // the same package on both sides keeps the path
        val same = MessageFactory.INSTANCE.createFileMessage(File("/tmp/a.vcf"), target, own, own, 1)
        assertEquals(target, same.getTargetPath())
    }
}
