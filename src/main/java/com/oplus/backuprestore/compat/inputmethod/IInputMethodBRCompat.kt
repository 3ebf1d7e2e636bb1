package com.oplus.backuprestore.compat.inputmethod

import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Implementations are created by class name through ReflectClassNameInstance, so each one needs a
 * public no-argument constructor.
 */
interface IInputMethodBRCompat: ReflectClassNameInstance {
    fun getCurrentImeId(): String?
    fun hasImeSettings(): Boolean

    /** Looks at the input method before the data is prepared on the old phone. */
    fun checkInputMethod(context: Context)
    fun restoreImeSettings(context: Context)
    fun getImeName(): String?
    fun getDefaultImeId(): String?
    fun isImeSelected(): Boolean
    fun isImeEnabled(): Boolean
}
