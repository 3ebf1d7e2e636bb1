package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import androidx.activity.ComponentActivity
import com.coui.appcompat.dialog.COUIAlertDialogBuilder

/**
 * Builds the app's dialogs by numeric ID; an ID the provider does not know gives null.
 */
interface DialogProvider {
    fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog?

    /**
     * The builder of a dialog shown next to [anchorView] (a "follow hand" dialog).
     */
    fun createFollowHandDialogBuilder(
        context: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg datas: Any
    ): COUIAlertDialogBuilder?
}
