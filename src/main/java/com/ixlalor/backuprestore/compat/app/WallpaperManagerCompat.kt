/*
 * Implements the wallpaper compat interface around a delegate, which is createWallpaperCompat's
 * result unless one is passed in.
 */
package com.ixlalor.backuprestore.compat.app

import app.wallpaper.createWallpaperCompat

class WallpaperManagerCompat(private val compat: IWallpaperManagerCompat =
                                      createWallpaperCompat()): IWallpaperManagerCompat {
    companion object
}
