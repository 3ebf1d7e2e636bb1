/*
 * Lock settings for SDK V1.13. The fingerprint switch is read from Settings.Secure, the privacy
 * password state comes from a provider under LockSettingCompat.privacyStateUri, and the confirm
 * action is a fixed string. The context is taken at construction.
 */
package com.oplus.backuprestore.compat.systemlock

import android.content.Context
import android.net.Uri
import android.provider.Settings
import app.log.Logger
import com.oplus.backuprestore.compat.OSCompatH2O2Application

/**
 *  SDK版本V1.13
 */
class LockSettingCompatV113 : ILockSettingCompat {
    private val context: Context = OSCompatH2O2Application.getAppContext()

    companion object {
        private const val TAG = "LockSettingCompatV113"
        private const val UI_FINGERPRINT_UNLOCK_SWITCH = "oplus_customize_fingerprint_unlock_switch"

        // 独立空间解锁界面action
        private const val PRIVACY_SPACE_CONFIRM_ACTION = "oplus.intent.action.settings.PRIVACY_PWD_CONFIRM"
    }

    /**
     * 独立空间解锁界面Action
     */
    override fun getPrivacyPasswordAction(): String? {
        return PRIVACY_SPACE_CONFIRM_ACTION
    }

    /**
     * 独立空间或隐私空间是否有设置密码
     */
    override fun hasPrivacyPassword(): Boolean {
        // Stays false on every failure path: no client, a null or empty cursor, or an exception.
        var hasPwd = false
        val uri: Uri = Uri.withAppendedPath(LockSettingCompat.Companion.privacyStateUri, "state_result")
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
        if (client == null) {
            Logger.w(TAG, "hasPrivacyPassword, client is null")
            return hasPwd
        }
        try {
            // Only column 0 of the first row is read; a count of 2 gives true and 0 gives false.
            client.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val countPriv = cursor.getInt(0)
                    hasPwd = countPriv > 0
                }
            }
        } catch (ex: Exception) {
            Logger.w(TAG, "hasPrivacyPassword exception:$ex")
            hasPwd = false
        } finally {
            // Runs in finally, so the client is released both after success and after an
            // exception.
            client.close()
        }
        return hasPwd
    }

    /**
     * 是否开启指纹解锁
     */
    override fun isFingerprintUnlockEnabled(): Boolean {
        // A missing setting reads as 0, and only exactly 1 counts as enabled, so a stored 2 gives
        // false.
        return Settings.Secure.getInt(context.contentResolver, UI_FINGERPRINT_UNLOCK_SWITCH, 0) == 1
    }
}
