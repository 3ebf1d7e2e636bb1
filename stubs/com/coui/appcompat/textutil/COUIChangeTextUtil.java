// Stand-in for the vendor UI library's COUIChangeTextUtil (com.coui.appcompat.textutil), which no
// registry serves: caps how far a text grows with the user's font scale.
package com.coui.appcompat.textutil;

import android.util.TypedValue;
import android.widget.TextView;

public final class COUIChangeTextUtil {
    /** Largest font scale allowed for each level (level 1 = none above normal size). */
    private static final float[] MAX_SCALE = {1.0f, 1.0f, 1.15f, 1.3f, 1.45f, 1.6f};

    private COUIChangeTextUtil() {
    }

    /** Keeps the text of view at no more than the font scale that level allows. */
    public static void adaptFontSize(TextView view, int level) {
        float scale = view.getResources().getConfiguration().fontScale;
        float maxScale = MAX_SCALE[Math.max(0, Math.min(level, MAX_SCALE.length - 1))];
        if (scale <= maxScale) {
            return;
        }
        float size = view.getTextSize() / scale * maxScale;
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
