package screens

import android.content.DialogInterface
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.MelsaRenReceiveBreakRestoreUtils
import com.oplus.backuprestore.activity.restore.ContinueRestoreProgressActivity
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.MelsaRenMainActivity
import com.realme.backuprestore.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * J5: the receiving side left a break-restore record (the received folder, its contacts type, the
 * send complete); the main screen opened for a retry offers to resume (dialog 2033), and
 * ContinueRestoreProgressActivity restores the stored selection: the contact is back, completion
 * shown.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = BackupRestoreApplication::class)
class ResumeRestoreTest {
    private val received by lazy { File(PathConstants.getInternalMelsaRenRootPathValue(), "2026-12-01-101010") }

    @Before
    fun phone() {
        Phone.start()
        Phone.withContactsAndCallLog()
    }

    @After
    fun removeRecords() {
        received.deleteRecursively()
    }

    private fun names(): List<String> {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        resolver.query(ContactsContract.Data.CONTENT_URI, arrayOf("data1"), "mimetype = ?",
            arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE), null)!!.use { c ->
            return List(c.count) { c.moveToPosition(it); c.getString(0) }
        }
    }

    @Test
    fun resumeRestoresTheStoredSelection() {
        val app = RuntimeEnvironment.getApplication()
        File(received, "Contact").mkdirs()
        File(received, "Contact/contact.vcf").writeText(
            "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lind;Cora;;;\r\nFN:Cora Lind\r\nTEL;CELL:555\r\nEND:VCARD\r\n")
        MelsaRenReceiveBreakRestoreUtils.setRestorePath(app, received.path)
        MelsaRenReceiveBreakRestoreUtils.addRestorePluginType(app, "1", File(received, "Contact").path)
        MelsaRenReceiveBreakRestoreUtils.setSendComplete(app, true)

        val main = Robolectric.buildActivity(MelsaRenMainActivity::class.java,
            Intent(app, MelsaRenMainActivity::class.java).putExtra("retry_restore", true)).setup().get()
        settle()
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(offer.isShowing)
        // it asks whether to continue, which its positive button does
        assertTrue(offer.requireViewById<TextView>(androidx.appcompat.R.id.alertTitle).shown().text.startsWith("Continue restoring"))
        offer.getButton(DialogInterface.BUTTON_POSITIVE).shown().performClick()
        settle(2)
        val resume = shadowOf(main).nextStartedActivity
        assertEquals(ContinueRestoreProgressActivity::class.java.name, resume.component!!.className)
        // taken up once: the main screen no longer offers it
        assertEquals(null, MelsaRenReceiveBreakRestoreUtils.buildContinueRestoreIntent(app))

        val activity = Robolectric.buildActivity(ContinueRestoreProgressActivity::class.java, resume).setup().get()
        val finish = activity.requireViewById<View>(R.id.btn_finish)
        waitFor { finish.visibility == View.VISIBLE }
        finish.shown()
        assertEquals(activity.getString(R.string.restore_success),
            activity.requireViewById<TextView>(R.id.pop_group_text).shown().text.toString())
        assertEquals(listOf("Anna Berg", "Cora Lind"), names().sorted())
    }

    @Test
    fun aTransferThatDidNotFinishSendingIsNotOfferedAndItsRecordGoes() {
        val app = RuntimeEnvironment.getApplication()
        File(received, "Contact").mkdirs()
        MelsaRenReceiveBreakRestoreUtils.setRestorePath(app, received.path)
        MelsaRenReceiveBreakRestoreUtils.addRestorePluginType(app, "1", File(received, "Contact").path)
        MelsaRenReceiveBreakRestoreUtils.setSendComplete(app, false)

        Robolectric.buildActivity(MelsaRenMainActivity::class.java,
            Intent(app, MelsaRenMainActivity::class.java).putExtra("retry_restore", true)).setup()
        settle()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertTrue(app.getSharedPreferences("phone_clone_receive_restore_pref", 0).all.isEmpty())
    }
}
