/*
 * Base wallpaper compat for Lollipop and later, which keeps a WallpaperManager for the application
 * context.
 */
package com.ixlalor.backuprestore.compat.app

import android.annotation.TargetApi
import android.app.WallpaperManager
import android.os.Build
import com.oplus.backuprestore.compat.OSCompatH2O2Application

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class WallpaperManagerCompatVL : IWallpaperManagerCompat {

    companion object

    /**
     * Lazy, so getInstance runs on first use, reading the application context at that time.
     */
    private val wallpaperManager: WallpaperManager by lazy {
        WallpaperManager.getInstance(OSCompatH2O2Application.appContext)
    }

}
