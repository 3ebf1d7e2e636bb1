/*
 * Gives callers one shared input-method compat object that passes every call unchanged to a proxy
 * built from a class name on first use. The class named here answers false or null to each query
 * and does nothing for the settings calls.
 */
package com.oplus.backuprestore.compat.inputmethod

import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class InputMethodBRCompat constructor(
    private val proxy: IInputMethodBRCompat
) : IInputMethodBRCompat {
    override fun isImeEnabled(): Boolean = proxy.isImeEnabled()
    override fun isImeSelected(): Boolean = proxy.isImeSelected()
    override fun getImeName(): String? = proxy.getImeName()
    override fun getCurrentImeId(): String? = proxy.getCurrentImeId()
    override fun restoreImeSettings(context: Context) = proxy.restoreImeSettings(context)
    override fun hasImeSettings(): Boolean = proxy.hasImeSettings()
    override fun checkInputMethod(context: Context) = proxy.checkInputMethod(context)
    override fun getDefaultImeId(): String? = proxy.getDefaultImeId()

    internal object Holder {
        // The cast fails on first access if the name does not yield an IInputMethodBRCompat, so
        // the name must point at a class that implements it.
        private val proxyInstance: IInputMethodBRCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.inputmethod.InputMethodBRCompatProxy"
        ) as IInputMethodBRCompat
        private val compatInstance = InputMethodBRCompat(proxyInstance)
        fun getInstance(): InputMethodBRCompat {
            return compatInstance
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): InputMethodBRCompat {
            return Holder.getInstance()
        }
    }
}
