/*
 * Reflection helpers that build an object, call a method or read a field by name. Each catches the
 * reflective failures it expects, logs them and returns null instead of throwing.
 */
package com.oplus.backup.sdk.v2.common.utils;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import app.log.Logger;

public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    public static Object getClassObject(final Context context, final String className) {
        if (context == null) {
            Logger.error(TAG, "getClassObject context is null");
            return null;
        }
        // The class needs a public constructor taking exactly one Context. It is given the
        // application context, not the context passed in.
        final Class<?>[] parameterTypes = new Class<?>[]{Context.class};
        final Object[] initargs = new Object[]{context.getApplicationContext()};
        try {
            return Class.forName(className).getConstructor(parameterTypes).newInstance(initargs);
        } catch (final Exception e) {
            Logger.error(TAG, e.toString());
            return null;
        }
    }

    public static Object invoke(Object obj, Class<?> objClass, String method, Class<?>[] parameterTypes, Object[] args) {
        try {
            // getMethod finds only public methods, including inherited ones. obj may be null when
            // the method is static.
            return objClass.getMethod(method, parameterTypes).invoke(obj, args);
        } catch (InvocationTargetException invocationTargetException) {
            // Unwrap so the log shows the invoked method's own exception rather than the
            // reflection wrapper.
            Throwable targetException = invocationTargetException.getTargetException();
            targetException.printStackTrace();
            Logger.w(TAG, "invoke InvocationTargetException :" + targetException.getMessage() + ", objClass:" + objClass + ", method:" + method);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "invoke exception :" + e.getMessage() + ", objClass:" + objClass + ", method:" + method);
            return null;
        }
    }

    public static <T> T readField(final Object object, final String name, final Class<T> clazz) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, not
            // superclass fields. A null object throws NullPointerException here, which is not
            // caught.
            final Field declaredField = object.getClass().getDeclaredField(name);
            declaredField.setAccessible(true);
            final Object o = declaredField.get(object);
            // Unchecked cast; clazz is never consulted, so a type mismatch shows up later as
            // ClassCastException at the caller.
            return (T) o;
        } catch (final NoSuchFieldException | IllegalAccessException ex) {
            Logger.logException(TAG, "readField Exception " + ex.getMessage() + ", object:" + object + " , name:" + name);
            return null;
        }
    }
}
