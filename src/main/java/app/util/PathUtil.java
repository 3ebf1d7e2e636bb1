package app.util;

import android.graphics.Path;

import app.draw.PathOp;

/**
 * Applies path operations in place.
 */
public final class PathUtil {
    private PathUtil() {
    }

    /** Replaces path with the result of combining it with the operation's path. */
    public static boolean apply(Path path, PathOp pathOp) {
        return path.op(pathOp.path, pathOp.op);
    }
}
