package ui.dialog

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.common.utils.SharedPrefManager
import dialog.BackupDialogHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The dialogs of the local backup/restore screens, as the record list and the progress pages ask for them. */
@RunWith(RobolectricTestRunner::class)
class BackupDialogHelperTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        BaseApplication.attachApplication(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun AlertDialog.title(): String =
        findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun theDeleteConfirmationNamesTheCountAndDeletesOnlyOnThePositiveButton() {
        val clicks = ArrayList<Int>()
        val dialog = BackupDialogHelper.createDialog(
            activity, 2040, { _: DialogInterface, which: Int -> clicks.add(which) }, null, null, 3
        ) as AlertDialog
        dialog.show()
        assertEquals("Delete 3 backups?", dialog.title())

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(clicks.isEmpty())

        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE), clicks)
    }

    @Test
    fun stoppingAProgressPageCallsBackAndCancellingReportsTheNegativeWithZero() {
        val stops = ArrayList<Int>()
        val cancels = ArrayList<Int>()
        val dialog = BackupDialogHelper.createDialog(
            activity, 2008,
            { _: DialogInterface, which: Int -> stops.add(which) },
            { _: DialogInterface, which: Int -> cancels.add(which) },
            null
        ) as AlertDialog
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(DialogInterface.BUTTON_NEUTRAL), stops)

        dialog.show()
        dialog.cancel()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(0), cancels)

        // an id none of the backup screens' factories builds gives no dialog
        assertNull(BackupDialogHelper.createDialog(activity, 2031, null, null, null))
    }

    @Test
    fun notRemindingAgainTurnsOffTheSdCardTipsTheListScreenChecks() {
        val ok = ArrayList<Int>()
        val dialog = BackupDialogHelper.createDialog(
            activity, 2020, { _: DialogInterface, which: Int -> ok.add(which) }, null, null
        ) as AlertDialog
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, ok.size)
        assertTrue(SharedPrefManager.getDefaultSP().showGeneralTips2)

        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(SharedPrefManager.getDefaultSP().showGeneralTips2)
        assertEquals(1, ok.size)
    }
}
