/*
 * Nougat wallpaper compat that inherits the Lollipop class and adds no members.
 */
package com.ixlalor.backuprestore.compat.app

import android.annotation.TargetApi
import android.os.Build

@TargetApi(Build.VERSION_CODES.N)
open class WallpaperManagerCompatVN : WallpaperManagerCompatVL() {

    companion object
}
