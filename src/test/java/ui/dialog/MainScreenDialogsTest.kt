package ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.AlertDialogFactory
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

/** The main screen's dialog factory (MelsaRenMainActivity's DialogProvider). */
@RunWith(RobolectricTestRunner::class)
class MainScreenDialogsTest {

    @Test
    fun anUnrecognizedQrCodeDialogCannotBeCancelledButBackStillClosesIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = AlertDialogFactory.createDialog(activity, 2031, null, null, null) as AlertDialog
        dialog.show()
        assertFalse(Shadows.shadowOf(dialog as android.app.Dialog).isCancelable)

        // only the key-down acts, so the matching key-up has nothing left to close
        assertTrue(dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(dialog.isShowing)
        assertFalse(AlertDialogFactory.BackKeyDismissListener()
            .onKey(dialog, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertFalse(AlertDialogFactory.BackKeyDismissListener()
            .onKey(dialog as DialogInterface, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }
}
