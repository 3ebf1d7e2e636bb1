package screens2

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.filter.AbstractSender
import app.transfer.protocol.BackupSession
import app.transfer.protocol.FileClient
import app.transfer.protocol.FileServer
import com.oplus.backup.sdk.v2.host.SimplePluginInfo
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.foundation.app.SimpleAppInfo
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.activity.newphone.MelsaRenVerifyCodeCheckActivity
import com.oplus.melsaren.activity.oldphone.MelsaRenVerifyCodeActivity
import com.oplus.melsaren.activity.view.VerifyCodeInputView
import com.oplus.melsaren.msg.CommandMessage
import com.oplus.melsaren.msg.MessageFactory
import com.realme.backuprestore.R
import melsaren.send.PluginProcessFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import plugin.process.BackupPluginHost
import java.time.Duration
import screens.Phone
import screens.shown
import screens.toolbarTitle

/**
 * J8: the old phone's MelsaRenVerifyCodeActivity shows a code, sends it (1045) and closes with
 * result 0 on the answer 1046; on the new phone MelsaRenVerifyCodeCheckActivity checks the code the
 * old phone shows: a right code answers 1046, the third wrong one answers 1047 and closes the page
 * with result 0.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PairingCodeCheckTest {

    /** The link to the old phone, as the new phone's processor uses it: what it sends is kept. */
    private class SentCommands : BackupSession {
        val commands = mutableListOf<CommandMessage>()
        override fun setListener(abstractSender: AbstractSender?) {
            (abstractSender as? CommandMessage)?.let { commands.add(it) }
        }
        override fun getApps(): MutableList<SimpleAppInfo> = mutableListOf()
        override fun setPaths(paths: MutableList<String>?) {}
        override fun setAutoSync(autoSync: Boolean) {}
        override fun getVersion(): Version? = null
        override fun getRemoteVersion(): Version? = null
        override fun setCallback(pluginModel: BackupPluginHost?) {}
        override fun connect2(serverType: Int, deviceID: String?, timeOut: Int) {}
        override fun destroy() {}
        override fun getPaths(): MutableList<String> = mutableListOf()
        override fun getPluginInfos(): MutableList<SimplePluginInfo> = mutableListOf()
        override fun isConnected(): Boolean = true
    }

    private val link = SentCommands()

    @Before
    fun attach() {
        val app = RuntimeEnvironment.getApplication()
        // What the Application does at start for the compat module.
        SdkCompatO2OSApplication().attachContext(app)
        PluginProcessFactory.create(app, 1).setFileTransfer(link)
        // The old phone's processor works under the phone's shared storage.
        Phone.start()
        PluginProcessFactory.create(app, 0).setFileTransfer(link)
    }

    /** The processor is one per process: give it back the server link the factory made. */
    @After
    fun detach() {
        val processor = PluginProcessFactory.create(RuntimeEnvironment.getApplication(), 1)
        processor.setFileTransfer(FileServer.getInstance(processor))
        val sender = PluginProcessFactory.create(RuntimeEnvironment.getApplication(), 0)
        sender.setFileTransfer(FileClient.getInstance(sender))
    }

    private fun type(activity: Activity, code: String) {
        val input = activity.findViewById<VerifyCodeInputView>(R.id.verify_code_check_view)!!.shown()
        input.codeEditText.shown().setText(code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private fun launch() = Robolectric.buildActivity(
        MelsaRenVerifyCodeCheckActivity::class.java,
        Intent().putExtra("verify_code", "20261212")
    ).setup()

    /** The page's toolbar title, shown above the code. */
    private fun title(activity: Activity) = activity.toolbarTitle().text.toString()

    @Test
    fun oldPhoneShowsItsCodeSendsItAndClosesOnTheAnswer() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MelsaRenVerifyCodeActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.phone_clone_old_phone), title(activity))
        val digits = listOf(
            R.id.verify_code_number1, R.id.verify_code_number2, R.id.verify_code_number3, R.id.verify_code_number4,
            R.id.verify_code_number5, R.id.verify_code_number6, R.id.verify_code_number7, R.id.verify_code_number8
        ).joinToString("") { activity.requireViewById<TextView>(it).shown().text }
        assertEquals(listOf(1045), link.commands.map { it.command })
        assertEquals(digits, link.commands[0].argsString)
        PluginProcessFactory.create(app, 0).filterChain.onFileInfo(MessageFactory.INSTANCE.createStringCommand(1046, "success"), app)
        assertTrue(activity.isFinishing)
        assertEquals(0, shadowOf(activity).resultIntent.getIntExtra("verify_code_result", -1))
    }

    @Test
    fun rightCodeAnswers1046() {
        val activity = launch().get()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phone_clone_new_phone), title(activity))
        type(activity, "20261212")
        assertEquals(listOf(1046), link.commands.map { it.command })
        assertEquals("success", link.commands[0].argsString)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTypoInTheLastCharacterMendedAtOnceAnswers1046() {
        val activity = launch().get()
        val field = activity.findViewById<VerifyCodeInputView>(R.id.verify_code_check_view)!!.shown().codeEditText.shown()
        field.setText("20261213")
        field.text!!.delete(7, 8)
        field.text!!.append("2")
        assertEquals(listOf(1046), link.commands.map { it.command })
    }

    @Test
    fun threeWrongCodesAnswer1047AndCloseWithResultZero() {
        val activity = launch().get()
        type(activity, "11111111")
        // A wrong code shows the failure line and lets the user try again.
        activity.findViewById<TextView>(R.id.tv_code_check_fail)!!.shown()
        assertFalse(activity.isFinishing)
        type(activity, "22222222")
        assertTrue(link.commands.isEmpty())
        type(activity, "33333333")
        assertEquals(listOf(1047), link.commands.map { it.command })
        assertEquals("fail", link.commands[0].argsString)
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(0, result.resultIntent.getIntExtra("verify_code_result", -1))
    }
}
