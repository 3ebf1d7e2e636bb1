/*
 * Shows a dialog built by a caller-supplied factory for a numeric ID. It can make the dialog
 * cancelable, and it centres the message text when DialogUtils says this ID needs it. A null
 * factory or a null dialog means nothing is shown.
 */
package app.backup.util2;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.oplus.foundation.utils.DialogUtils;

public class DialogHelper {

    public interface DialogFactory {
        Dialog createDialog(int id);
    }

    public static void showDialog(DialogFactory factory, int id, boolean cancelable) {
        if (factory != null) {
            Dialog dialog = factory.createDialog(id);
            if (dialog != null) {
                // Passing false does not force the dialog to be non-cancelable. It keeps whatever
                // the factory set.
                if (cancelable) {
                    dialog.setCancelable(true);
                }
                dialog.show();
                // Runs after show() so the dialog's message view has been created and can be
                // found.
                if (DialogUtils.INSTANCE.shouldCenterMessage(id)) {
                    View messageView = dialog.findViewById(android.R.id.message);
                    if (messageView instanceof TextView) {
                        ((TextView) messageView).setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }
            }
        }
    }

    public static void showDialogWithoutCancel(DialogFactory factory, int id) {
        showDialog(factory, id, false);
    }
}
