package dialogpreload

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Builds an alert dialog once, without showing it, so the dialog theme and layout are loaded
 * before the first real dialog of the screen opens.
 */
class PreloadDialog private constructor(private val dialog: AlertDialog) {

    class Builder(context: Context, themeResId: Int) {
        private val builder = AlertDialog.Builder(context, themeResId)

        fun create(): PreloadDialog = PreloadDialog(builder.create())
    }

    /**
     * Inflates the dialog's views; the dialog is never shown.
     */
    fun prepare() {
        dialog.create()
    }
}
