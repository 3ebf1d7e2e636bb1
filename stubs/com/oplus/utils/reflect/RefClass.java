// Stands in for the vendor reflection helper's loader (com.oplus.utils.reflect.RefClass): it binds
// each static RefMethod field of a holder class to the method of the same name in the targets.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class RefClass {
    private RefClass() {
    }

    /** Fields with no same-named method in any target stay null. */
    public static void load(Class<?> holder, Class<?>[] targets) {
        for (Field field : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != RefMethod.class) {
                continue;
            }
            Method method = find(field.getName(), targets);
            if (method == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(null, new RefMethod<>(method));
            } catch (IllegalAccessException e) {
                // left unbound
            }
        }
    }

    private static Method find(String name, Class<?>[] targets) {
        for (Class<?> target : targets) {
            for (Method method : target.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    return method;
                }
            }
        }
        return null;
    }
}
