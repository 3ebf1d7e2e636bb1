/*
 * Returns a new LockPatternUtilsCompatVL on every call, exposed to Java through the
 * LockPatternCompatFactory class name.
 */
@file:JvmName("LockPatternCompatFactory")

package app.lockpattern

import com.oplus.backuprestore.compat.internal.widget.ILockPatternUtilsCompat
import com.oplus.backuprestore.compat.internal.widget.LockPatternUtilsCompatVL

fun createLockPatternUtils(): ILockPatternUtilsCompat {
    return LockPatternUtilsCompatVL()
}
