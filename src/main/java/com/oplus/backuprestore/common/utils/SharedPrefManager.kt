package com.oplus.backuprestore.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.oplus.backuprestore.common.base.BaseApplication

/**
 * The app's two preference files: the default one (tips and one-time grants) and the local
 * configuration (privacy statements agreed, last vdex save).
 */
object SharedPrefManager {
    private const val LOCAL_CONFIG_NAME = "local_config"

    @JvmStatic
    fun getDefaultSP(): DefaultSP =
        DefaultSP(BaseApplication.getInstance().let {
            it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
        })

    @JvmStatic
    fun getLocalConfigSP(): LocalConfigSP =
        LocalConfigSP(BaseApplication.getInstance().getSharedPreferences(LOCAL_CONFIG_NAME, Context.MODE_PRIVATE))

    class DefaultSP internal constructor(private val sp: SharedPreferences) {
        /** Whether the backup tips are still to be shown. */
        var showBackupTips2: Boolean
            get() = sp.getBoolean(KEY_SHOW_BACKUP_TIPS, true)
            set(value) = sp.edit().putBoolean(KEY_SHOW_BACKUP_TIPS, value).apply()

        /** Whether the general tips are still to be shown. */
        var showGeneralTips2: Boolean
            get() = sp.getBoolean(KEY_SHOW_GENERAL_TIPS, true)
            set(value) = sp.edit().putBoolean(KEY_SHOW_GENERAL_TIPS, value).apply()

        /** Set once the app ops and permissions granted in advance have been taken. */
        var showDefaultFlag: Boolean
            get() = sp.getBoolean(KEY_DEFAULT_FLAG, false)
            set(value) = sp.edit().putBoolean(KEY_DEFAULT_FLAG, value).apply()

        /** The flag [showDefaultFlag] sets once the app ops are granted. */
        fun isAppOpsGranted(): Boolean = showDefaultFlag
    }

    class LocalConfigSP internal constructor(private val sp: SharedPreferences) {
        /** Whether the phone clone privacy statement is still to be agreed. */
        val showMelsaRenPrivacyFlag2: Boolean
            get() = sp.getBoolean(KEY_MELSAREN_PRIVACY, true)

        /** Whether the backup and restore privacy statement is still to be agreed. */
        val showBRPrivacyFlag2: Boolean
            get() = sp.getBoolean(KEY_BR_PRIVACY, true)

        val showOldPhonePermFlag2: Boolean
            get() = sp.getBoolean(KEY_OLD_PHONE_PERM, true)

        val showNewPhonePermFlag2: Boolean
            get() = sp.getBoolean(KEY_NEW_PHONE_PERM, true)

        fun setShowMelsaRenPrivacyStatement(show: Boolean) = put(KEY_MELSAREN_PRIVACY, show)

        fun setShowBackupRestorePrivacyStatement(show: Boolean) = put(KEY_BR_PRIVACY, show)

        fun setShowOldPhonePermStatement(show: Boolean) = put(KEY_OLD_PHONE_PERM, show)

        fun setShowNewPhonePermStatement(show: Boolean) = put(KEY_NEW_PHONE_PERM, show)

        fun getLastSaveVdexVer(): String = sp.getString(KEY_VDEX_VER, "") ?: ""

        fun setLastSaveVdexVer(version: String) = sp.edit().putString(KEY_VDEX_VER, version).apply()

        fun getLastSaveVdexTime(): String = sp.getString(KEY_VDEX_TIME, "") ?: ""

        fun setLastSaveVdexTime(time: String) = sp.edit().putString(KEY_VDEX_TIME, time).apply()

        private fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    }

    private const val KEY_SHOW_BACKUP_TIPS = "show_backup_tips"
    private const val KEY_SHOW_GENERAL_TIPS = "show_general_tips"
    private const val KEY_DEFAULT_FLAG = "pre_granted_permission"
    private const val KEY_MELSAREN_PRIVACY = "show_phone_clone_privacy_statement"
    private const val KEY_BR_PRIVACY = "show_backup_restore_privacy_statement"
    private const val KEY_OLD_PHONE_PERM = "show_old_phone_permission_statement"
    private const val KEY_NEW_PHONE_PERM = "show_new_phone_permission_statement"
    private const val KEY_VDEX_VER = "last_save_vdex_version"
    private const val KEY_VDEX_TIME = "last_save_vdex_time"
}
