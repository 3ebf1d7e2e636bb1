/*
 * Exposes four display flags and two version strings as properties delegated to helpers built on
 * the given SharedPreferences. Each property is bound to a key from the companion object and has a
 * default. Until something is stored under its key, each flag reads as true and each string as
 * empty.
 */
package app.log

import android.content.SharedPreferences
import app.extensions.booleanPreference
import app.extensions.stringPreference

class PrivacyPrefs(val prefs: SharedPreferences) {

    var showMelsaRenPrivacyFlag by prefs.booleanPreference(
        KEY_PHONE_CLONE_PRIVACY_DIALOG_SHOULD_SHOW,
        true
    )

    var showBRPrivacyFlag by prefs.booleanPreference(
        KEY_BACKUP_RESTORE_PRIVACY_DIALOG_SHOULD_SHOW,
        true
    )

    /**
     * vdexVersion and vdexVersionSaveTime live under separate keys, so code that updates one
     * should update the other to keep them paired.
     */
    var vdexVersion by prefs.stringPreference(KEY_VDEX_VERSION, "")

    // 保存当前vdex版本号的时间戳
    var vdexVersionSaveTime by prefs.stringPreference(KEY_VDEX_VERSION_SAVE_TIME, "")

    var showOldPhonePermFlag by prefs.booleanPreference(
        KEY_PHONE_CLONE_PERM_PANEL_OLD_PHONE_SHOULD_SHOW,
        true
    )

    var showNewPhonePermFlag by prefs.booleanPreference(
        KEY_PHONE_CLONE_PERM_PANEL_NEW_PHONE_SHOULD_SHOW,
        true
    )

    /**
     * These strings are the stored key names. Renaming one leaves previously saved values
     * unreachable, and the property falls back to its default.
     */
    companion object {
        // phone clone privacy related
        const val KEY_PHONE_CLONE_PRIVACY_DIALOG_SHOULD_SHOW = "phone_clone_privacy_dialog_should_show"

        // backup restore privacy related
        const val KEY_BACKUP_RESTORE_PRIVACY_DIALOG_SHOULD_SHOW = "backup_restore_privacy_dialog_should_show"

        // vdex version
        const val KEY_VDEX_VERSION = "vdex_version"
        const val KEY_VDEX_VERSION_SAVE_TIME = "vdex_version_save_time"

        const val KEY_PHONE_CLONE_PERM_PANEL_OLD_PHONE_SHOULD_SHOW = "phone_clone_perm_panel_old_phone_should_show"
        const val KEY_PHONE_CLONE_PERM_PANEL_NEW_PHONE_SHOULD_SHOW = "phone_clone_perm_panel_new_phone_should_show"
    }
}
