package ui.dialog

import android.app.Dialog
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.oplus.backuprestore.common.dialog.DialogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {

    private fun activity(): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun aDialogIdIsShownOnceUntilItIsDismissed() {
        val activity = activity()
        var built = 0
        val provider = { a: androidx.activity.ComponentActivity ->
            built++
            COUIAlertDialogBuilder(a)
                .setTitle("Stop restore?")
                .setMessage("Data not yet restored stays in the backup.")
                .setNegativeButton("Cancel", null)
                .create()
        }
        assertTrue(DialogManager.showDialog(activity, 2008, dialogProvider = provider))
        val shown = ShadowDialog.getLatestDialog()
        assertTrue(shown.isShowing)
        assertEquals("Data not yet restored stays in the backup.",
            shown.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // a second request for a showing id neither builds nor shows another dialog
        assertTrue(DialogManager.showDialog(activity, 2008, dialogProvider = provider))
        assertEquals(1, built)
        assertSame(shown, ShadowDialog.getLatestDialog())
        assertTrue(DialogManager.isDialogShowing(activity, 2008))

        DialogManager.dismissDialog(activity, 2008)
        assertFalse(shown.isShowing)
        assertFalse(DialogManager.isDialogShowing(activity, 2008))
    }

    @Test
    fun aBottomSheetShowsItsContentAndGoesWithItsActivity() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        activity.setTheme(com.realme.backuprestore.R.style.Theme_COUI)
        var sheet: Dialog? = null
        DialogManager.showDialog(activity, 2053) { a ->
            COUIBottomSheetDialog(a, com.oplus.sauaar.R.style.DefaultBottomSheetDialog).apply {
                setContentView(TextView(a).apply { text = "Privacy statement" })
            }.also { sheet = it }
        }
        val dialog = sheet as COUIBottomSheetDialog
        assertTrue(dialog.isShowing)
        assertEquals("Privacy statement", (dialog.contentView as TextView).text.toString())
        // the drag handle sits above the content in the sheet
        assertSame(dialog.dragableLinearLayout, dialog.contentView.parent)

        controller.pause().stop().destroy()
        assertFalse(dialog.isShowing)
    }
}
