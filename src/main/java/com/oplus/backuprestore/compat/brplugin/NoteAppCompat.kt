/*
 * Wraps the note implementation loaded by class name as a shared singleton. It delegates all
 * INoteAppCompat calls and adds helpers that combine its checks with a fixed package name.
 */
package com.oplus.backuprestore.compat.brplugin

import android.net.Uri
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class NoteAppCompat(
    private val proxy: INoteAppCompat
) : INoteAppCompat by proxy {

    /**
     * Returns true if either install check passes; isNewNoteInstalled runs only when
     * isNoteAppInstalled returns false.
     */
    fun canRestoreNoteData(): Boolean = isNoteAppInstalled() || isNewNoteInstalled()

    fun isNotePackageOrPlugin(pkgName: String?): Boolean {
        return isNotePluginApp(pkgName) || isOnePlusNotePackage(pkgName)
    }

    fun isOnePlusNotePackage(pkgName: String?): Boolean {
        // This is an exact, case-sensitive match, so null or any other string returns false.
        return "com.ixlalor.note" == pkgName
    }

    companion object {
        /**
         * Content URI for the notes table of the com.ixlalor.provider.Note provider.
         */
        @JvmField
        val NOTE_PROVIDER_URI: Uri = Uri.parse("content://" + "com.ixlalor.provider.Note" + "/notes")

        // Singleton wrapping the implementation that is loaded by class name
        private object Holder {
            // A null or wrongly typed result makes this cast throw while the holder initializes.
            @JvmField
            val proxyImpl: INoteAppCompat = ReflectClassNameInstance.Companion.newInstanceByName(
                "com.oplus.backuprestore.compat.brplugin.NoteAppCompatProxy"
            ) as INoteAppCompat
            @JvmField
            val instance = NoteAppCompat(proxyImpl)
        }

        @JvmStatic
        fun getInstance(): NoteAppCompat = Holder.instance
    }
}
