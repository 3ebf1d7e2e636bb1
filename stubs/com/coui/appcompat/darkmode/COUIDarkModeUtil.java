// Stand-in for the vendor UI library's COUIDarkModeUtil (com.coui.appcompat.darkmode), which no
// registry serves.
package com.coui.appcompat.darkmode;

import android.content.Context;
import android.content.res.Configuration;

public final class COUIDarkModeUtil {
    private COUIDarkModeUtil() {
    }

    /** Whether the context's configuration is in night mode. */
    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
