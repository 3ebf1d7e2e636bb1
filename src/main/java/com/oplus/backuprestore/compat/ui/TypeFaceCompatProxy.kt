/*
 * Supplies the system font from a fixed file path on systems that pass the OS version check, and
 * null on others. The custom font always resolves to null.
 */
package com.oplus.backuprestore.compat.ui

import android.graphics.Typeface
import app.log.Logger
import com.oplus.backuprestore.compat.os.OSVersionCompat

class TypeFaceCompatProxy : ITypeFaceCompat {

    private fun loadTypeface(typePath: String?): Typeface {
        // Never returns null: a null path or a failed load both yield Typeface.DEFAULT.
        if (typePath == null) return Typeface.DEFAULT
        return try {
            Typeface.createFromFile(typePath)
        } catch (e: Exception) {
            Logger.w(TAG, "getTypeface exception:$e")
            Typeface.DEFAULT
        }
    }

    /**
     * 获取当前系统字体
     */
    override fun getSystemTypeface(): Typeface? {
        // Below the target version the caller gets null rather than a default face.
        if (OSVersionCompat.getInstance().isAtLeastTarget()) {
            return loadTypeface("/system/fonts/SysSans-En-Regular.ttf")
        }
        return null
    }

    override fun getCustomTypeface(): Typeface? {
        return null
    }

    companion object {
        private const val TAG = "TypeFaceCompatProxy"
    }

}
