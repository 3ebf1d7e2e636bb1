/*
 * Renders a JSON-path-style string, rooted at '$', from parallel arrays that describe each nesting
 * level.
 */
package json.path;

public final class PathBuilder {

    public static String buildPath(final int level, final int[] types, final String[] names, final int[] arrayIndex) {
        final StringBuilder path = new StringBuilder();
        path.append('$');
        // Only the first level entries are read, so each array needs at least level elements. For
        // example, types {1,3}, arrayIndex {2,_} and names {_,"a"} give "$[2].a".
        for (int i = 0; i < level; i++) {
            final int type = types[i];
            // Type codes outside 1 to 5 add nothing to the path.
            switch (type) {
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
                    // A null name still writes the dot, giving for example "$.".
                    if (names[i] != null) {
                        path.append(names[i]);
                    }
                    break;
            }
        }
        return path.toString();
    }
}
