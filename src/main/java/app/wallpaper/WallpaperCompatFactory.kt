/*
 * Picks the wallpaper manager compat: WallpaperManagerCompatVN on Nougat or later according to
 * SdkVersions, otherwise WallpaperManagerCompatVL. Each call builds a new instance.
 */
@file:JvmName("WallpaperCompatFactory")

package app.wallpaper

import app.log.SdkVersions
import com.ixlalor.backuprestore.compat.app.IWallpaperManagerCompat
import com.ixlalor.backuprestore.compat.app.WallpaperManagerCompatVL
import com.ixlalor.backuprestore.compat.app.WallpaperManagerCompatVN

fun createWallpaperCompat(): IWallpaperManagerCompat {
  return if (SdkVersions.isAtLeastNougat()) {
    WallpaperManagerCompatVN()
  } else {
    WallpaperManagerCompatVL()
  }
}
