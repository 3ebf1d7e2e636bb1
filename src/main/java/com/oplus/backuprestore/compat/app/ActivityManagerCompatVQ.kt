package com.oplus.backuprestore.compat.app

import com.android.server.am.ActivityManagerService
import app.log.ReflectUtils2

/**
 * From Q on, removeTask is called on the object returned by getService instead of on
 * ActivityManager; the cast throws if another type comes back.
 */
class  ActivityManagerCompatVQ : ActivityManagerCompatVL() {
    override fun removeTask(taskId: Int): Boolean {
        val ams = ReflectUtils2.invokeMethodWithNoParams(getActivityManager(), "android.app.ActivityManager", "getService") as ActivityManagerService
        return (ReflectUtils2.invokeMethodWithParams(ams, "com.android.server.am.ActivityManagerService", "removeTask", arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), arrayOf<Any>(taskId
        )) as? Boolean) ?: false
    }
}
