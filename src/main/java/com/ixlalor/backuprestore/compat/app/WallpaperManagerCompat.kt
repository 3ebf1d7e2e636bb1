package com.ixlalor.backuprestore.compat.app

import app.wallpaper.WallpaperCompatFactory

/**
 * Defaults to the implementation the factory creates, so callers need not pick one per platform.
 */
class WallpaperManagerCompat(private val compat: IWallpaperManagerCompat =
                                      WallpaperCompatFactory.createWallpaperCompat()): IWallpaperManagerCompat {
    companion object
}
