/*
 * Stores status values in system settings through SettingsCompat, choosing the table and key by
 * OSVersionCompat.isAtLeastTarget. The changeover status is written only when that check passes.
 * The Wi-Fi auto-switch value goes to the Global or the System table, and the getter reads the
 * same table and key that the setter writes.
 */
package com.oplus.backuprestore.compat.status

import android.content.Context
import android.provider.Settings
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.provider.SettingsCompat
import com.oplus.backuprestore.compat.provider.SettingsCompat.FieldType
import com.oplus.backuprestore.compat.provider.SettingsCompat.TableType

class StatusManagerCompatProxy : IStatusManagerCompat {

	companion object {
	}

	override fun setChangeoverStatus(status: String) {
		if (!OSVersionCompat.getInstance().isAtLeastTarget()) {
			return
		}
		SettingsCompat.getInstance().putSetting(
			TableType.Secure, FieldType.String,
			"changeover_status", status
		)
	}

	override fun setWifiAutoSwitch(value: Int) {
		if (OSVersionCompat.getInstance().isAtLeastTarget()) {
			SettingsCompat.getInstance().putSetting(
				TableType.Global, FieldType.Int,
				"wifi_auto_change_access_point", value
			)
		} else {
			SettingsCompat.getInstance().putSetting(
				TableType.System, FieldType.Int,
				"wifi_should_switch_network", value
			)
		}
	}

	/**
	 * Returns -1 when the key is missing or not an integer, since -1 is the default passed in.
	 */
	override fun getWifiAutoSwitch(context: Context): Int =
		if (OSVersionCompat.getInstance().isAtLeastTarget()) {
			Settings.Global.getInt(
				context.contentResolver, "wifi_auto_change_access_point", -1
			)
		} else {
			Settings.System.getInt(
				context.contentResolver, "wifi_should_switch_network", -1
			)
		}

}
