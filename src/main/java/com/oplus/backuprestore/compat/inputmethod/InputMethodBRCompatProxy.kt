package com.oplus.backuprestore.compat.inputmethod

import android.content.Context

/**
 * Fallback with no input method support: every query reports absent or false, and restoring has no
 * effect.
 */
class InputMethodBRCompatProxy : IInputMethodBRCompat {
    override fun isImeEnabled() = false
    override fun isImeSelected() = false
    override fun getImeName(): String? {
        return null
    }

    override fun getCurrentImeId(): String? {
        return null
    }

    /**
     * Left empty so that restore callers can run it unconditionally without a check first.
     */
    override fun restoreImeSettings(context: Context) {
        // do nothing.
    }

    override fun hasImeSettings(): Boolean = false

    /** No input method support here, so there is nothing to look at. */
    override fun checkInputMethod(context: Context) {
    }

    override fun getDefaultImeId(): String? {
        return null
    }
}
