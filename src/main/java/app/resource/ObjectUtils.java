/*
 * Null-tolerant equality: two nulls are equal, a single null is not, and otherwise the first
 * object's equals decides.
 */
package app.resource;

public class ObjectUtils {

    /**
     * 判断两个对象是否相等
     *
     * @return true：相等 false：不相等
     */
    public static boolean isEqual(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        }
        if (o2 == null) {
            return false;
        }
        return o1.equals(o2);
    }
}
