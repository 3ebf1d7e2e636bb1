// Stand-in for the vendor UI library's COUIThemeOverlay (com.coui.appcompat.theme), which no
// registry serves. The vendor library lays the system's user-chosen accent colours over the
// activity theme; plain Android has no such setting, so the app's own theme stays as it is.
package com.coui.appcompat.theme;

import android.content.Context;

public final class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
        // No system accent overlay exists outside the vendor OS: the context keeps its theme.
    }
}
