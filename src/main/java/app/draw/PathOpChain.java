/*
 * Holds path operations and passes each one to PathUtil.apply on a Path in reverse insertion
 * order, so the last operation added is applied first.
 */
package app.draw;

import android.graphics.Path;

import app.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class PathOpChain {
    public final List<PathOp> ops = new ArrayList<>();

    public void applyTo(Path path) {
        for (int i = this.ops.size() - 1; i >= 0; i--) {
            PathUtil.apply(path, this.ops.get(i));
        }
    }

    public void addOp(PathOp pathOp) {
        this.ops.add(pathOp);
    }
}
