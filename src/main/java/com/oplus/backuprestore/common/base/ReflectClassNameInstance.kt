/*
 * Marker interface for types that can be built by reflection from a class name. Overrides holds
 * the two real loaders, and the companion, ClassInstanceFactory, Creator and Loader only forward
 * to them. Every failure comes back wrapped in RuntimeException. The cast to T is unchecked, so a
 * class of the wrong type fails with ClassCastException where the caller uses the result.
 */
package com.oplus.backuprestore.common.base

import android.text.TextUtils

interface ReflectClassNameInstance {

    object Overrides {
        /**
         * construct the instance by [className]
         *
         * @param className the instance's class name that will be construct
         * @throws RuntimeException if [className] is empty.
         */
        fun <T : ReflectClassNameInstance> newInstanceByName(className: String): T {
            // TextUtils.isEmpty is true for both null and a zero-length string.
            if (TextUtils.isEmpty(className)) {
                throw RuntimeException("empty override className!")
            }
            return try {
                // Needs an accessible no-argument constructor; a missing class, missing
                // constructor or throwing constructor is wrapped in RuntimeException.
                Class.forName(className).newInstance() as T
            } catch (e: Exception) {
                throw java.lang.RuntimeException(e)
            }
        }

        fun <T : ReflectClassNameInstance> newInstanceWithParams(
            classFullName: String,
            paramsClass: Array<Class<*>>,
            params: Array<Any>
        ): T {
            if (TextUtils.isEmpty(classFullName)) {
                throw java.lang.RuntimeException("empty override className!")
            }
            return try {
                val clazz = Class.forName(classFullName)
                // paramsClass must match the declared parameter types exactly. Example:
                // arrayOf(Context::class.java) with params arrayOf(context).
                val constructor = clazz.getDeclaredConstructor(*paramsClass)
                // params must match paramsClass in count and order.
                constructor.newInstance(*params) as T
            } catch (e: Exception) {
                throw java.lang.RuntimeException(e)
            }
        }
    }

    /** The other names callers reach the loader by; each hands on to [Overrides]. */
    companion object {
        fun <T : ReflectClassNameInstance> newInstanceByName(className: String): T = Overrides.newInstanceByName(className)
        fun <T : ReflectClassNameInstance> from(className: String): T = Overrides.newInstanceByName(className)
    }

    object ClassInstanceFactory {
        fun <T : ReflectClassNameInstance> newInstanceByName(className: String): T = Overrides.newInstanceByName(className)
        fun <T : ReflectClassNameInstance> newInstanceWithParams(classFullName: String, paramsClass: Array<Class<*>>, params: Array<Any>): T =
            Overrides.newInstanceWithParams(classFullName, paramsClass, params)
    }

    object Creator {
        fun <T : ReflectClassNameInstance> newInstanceByName(className: String): T = Overrides.newInstanceByName(className)
    }

    object Loader {
        fun <T : ReflectClassNameInstance> newInstance(className: String): T = Overrides.newInstanceByName(className)
    }
}
