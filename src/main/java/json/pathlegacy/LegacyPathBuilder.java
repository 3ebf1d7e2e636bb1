/*
 * Turns parallel per-level arrays of type codes, names and indexes into a path string starting
 * with '$'.
 */
package json.pathlegacy;

public final class LegacyPathBuilder {

    public static String buildPath(final int level, final int[] types, final String[] names, final int[] arrayIndex) {
        final StringBuilder path = new StringBuilder();
        path.append('$');
        // Reads only indexes below level, so each array must hold at least level entries. With
        // level 0 the result is "$".
        for (int i = 0; i < level; i++) {
            switch (types[i]) {
                // array entries are written as [index]
                case 1:
                case 2:
                    path.append('[');
                    path.append(arrayIndex[i]);
                    path.append(']');
                    break;
                // named entries are written as .name
                case 3:
                case 4:
                case 5:
                    path.append('.');
                    // A null name leaves a bare dot, so types {3} with names {null} gives "$.".
                    if (names[i] != null) {
                        path.append(names[i]);
                    }
                    break;
            }
        }
        return path.toString();
    }
}
