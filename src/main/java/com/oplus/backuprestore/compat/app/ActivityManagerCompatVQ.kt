package com.oplus.backuprestore.compat.app

import app.log.ReflectUtils2

/**
 * From Q on, removeTask is called on the object returned by getService instead of on
 * ActivityManager; the method is looked up on IActivityManager, the type getService returns.
 */
class  ActivityManagerCompatVQ : ActivityManagerCompatVL() {
    override fun removeTask(taskId: Int): Boolean {
        val ams = ReflectUtils2.invokeMethodWithNoParams(getActivityManager(), "android.app.ActivityManager", "getService")
        return (ReflectUtils2.invokeMethodWithParams(ams, "android.app.IActivityManager", "removeTask", arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), arrayOf<Any>(taskId
        )) as? Boolean) ?: false
    }
}
