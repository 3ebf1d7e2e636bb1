/*
 * Callback reporting that removal of a named file finished, and whether it finished without an
 * exception.
 */
package app.callback;

import android.os.Build;

import androidx.annotation.RequiresApi;

public interface RemoveCallback {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    void onRemoveCompleted(String file, boolean withoutException);

}
