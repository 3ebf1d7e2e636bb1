// Stand-in for the vendor UI library's COUIShapePath (com.coui.appcompat.roundRect), which no
// registry serves: builds a rectangle path with a chosen set of rounded corners.
package com.coui.appcompat.roundRect;

import android.graphics.Path;
import android.graphics.RectF;

public final class COUIShapePath {
    private COUIShapePath() {
    }

    /** Adds to path the rectangle rect with the flagged corners rounded by radius; returns path. */
    public static Path getRoundRectPath(Path path, RectF rect, float radius, boolean topLeft,
            boolean topRight, boolean bottomLeft, boolean bottomRight) {
        float tl = topLeft ? radius : 0f;
        float tr = topRight ? radius : 0f;
        float bl = bottomLeft ? radius : 0f;
        float br = bottomRight ? radius : 0f;
        path.addRoundRect(rect, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        return path;
    }
}
