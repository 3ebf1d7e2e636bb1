/*
 * Feature entry with an empty value whose helper turns a comma-separated plugin string into a list
 * of names.
 */
package com.oplus.melsaren.feature

import android.text.TextUtils
import app.log.Logger

object CryptoFeature : Feature("") {
    const val TAG = "CryptoFeature"

    /**
     * Splits without trimming or filtering, so "a,,b" gives ["a", "", "b"]; an empty string gives
     * an empty list.
     */
    fun getCryptoPlugins(pluginString: String): List<String> {
        val cryptoPlugins = if (!TextUtils.isEmpty(pluginString)) {
            pluginString.split(",")
        } else {
            ArrayList()
        }
        Logger.i(TAG, "getCryptoPlugins : $cryptoPlugins")
        return cryptoPlugins
    }
}
