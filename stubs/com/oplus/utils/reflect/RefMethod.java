// Stands in for the vendor reflection helper's method handle (com.oplus.utils.reflect.RefMethod):
// it calls the method it was bound to and gives null when the call fails.
package com.oplus.utils.reflect;

import java.lang.reflect.Method;

public class RefMethod<T> {
    private final Method mMethod;

    public RefMethod(Method method) {
        mMethod = method;
        mMethod.setAccessible(true);
    }

    /** Calls the method on receiver (null for a static method). */
    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) mMethod.invoke(receiver, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
