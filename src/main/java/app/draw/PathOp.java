package app.draw;

import android.graphics.Path;

/**
 * One boolean operation of a {@link PathOpChain}: combines a path with {@link #path} by {@link #op}.
 */
public class PathOp {
    public final Path path;
    public final Path.Op op;

    public PathOp(Path path, Path.Op op) {
        this.path = path;
        this.op = op;
    }
}
