// Stand-in for the vendor UI library's COUIThemeUtils (com.coui.appcompat.theme), which no
// registry serves: reads colours from the context's theme.
package com.coui.appcompat.theme;

import android.content.Context;

import com.coui.appcompat.contextutil.COUIContextUtil;

public final class COUIThemeUtils {
    private COUIThemeUtils() {
    }

    public static int getThemeAttrColor(Context context, int attr) {
        return COUIContextUtil.getAttrColor(context, attr);
    }
}
