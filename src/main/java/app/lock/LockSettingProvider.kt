/*
 * Picks the lock-setting compat implementation on each call: a new LockSettingCompatV113 when
 * OSVersionCompat reports the target version or later, otherwise a new LockSettingCompatVL.
 */
package app.lock

import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.systemlock.ILockSettingCompat
import com.oplus.backuprestore.compat.systemlock.LockSettingCompatV113
import com.oplus.backuprestore.compat.systemlock.LockSettingCompatVL

object LockSettingProvider {
    @JvmStatic
    fun getLockSettingCompat(): ILockSettingCompat {
        return if (OSVersionCompat.getInstance().isAtLeastTarget()) {
            LockSettingCompatV113()
        } else {
            LockSettingCompatVL()
        }
    }
}
