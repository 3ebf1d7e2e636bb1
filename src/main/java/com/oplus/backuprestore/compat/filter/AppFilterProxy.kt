package com.oplus.backuprestore.compat.filter

import android.content.Context
import app.log.Logger
import com.oplus.backuprestore.compat.OSCompatH2O2Application
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat

class AppFilterProxy: IAppFilter {
    private val context: Context = OSCompatH2O2Application.appContext

    companion object {
        private const val TAG = "AppFilterCompat"

        /**
         * Matched with startsWith, so every package whose name begins with this entry is
         * blacklisted too.
         */
        val blackPrefixes = listOf("com.cootek.smartinputv5.language.oem")
    }

    override fun isBlacklisted(pkgName: String?): Boolean {
        if (pkgName == null) {
            return false
        }
        for (prefix in blackPrefixes) {
            if (pkgName.startsWith(prefix)) {
                Logger.log(TAG, "is black prefix pkg:$pkgName")
                return true
            }
        }
        // Any name containing "oneplus" counts as blacklisted, except exactly "com.ixlalor.note",
        // so "com.ixlalor.notes" would still be blacklisted.
        return pkgName.contains("oneplus") && pkgName != "com.ixlalor.note"
    }

    /**
     * Checks run in order and the first hit wins: blacklist, no launcher entry, special note app
     * outside "MelsaRen", then shared-library rules. A null name is never filtered.
     */
    override fun shouldFilter(pkgName: String?, source: String): Boolean {
        if (pkgName == null) {
            return false
        }
        if (isBlacklisted(pkgName)) {
            return true
        }
        if (context.packageManager.getLaunchIntentForPackage(pkgName) == null) {
            Logger.log(TAG, "no launcher icon:$pkgName")
            return true
        }
        // Special note apps are kept only when source is exactly "MelsaRen"; any other source
        // string filters them.
        if ("MelsaRen" != source &&
            NoteAppCompat.getInstance().isNotePackageOrPlugin(pkgName)
        ) {
            Logger.log(TAG, "filter special app when not phone clone:$pkgName")
            return true
        }
        return hasUnsupportedSharedLib(pkgName)
    }
}
