/*
 * Declares the wallpaper compat type, adding nothing beyond ReflectClassNameInstance.
 */
package com.ixlalor.backuprestore.compat.app

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IWallpaperManagerCompat: ReflectClassNameInstance {
}
