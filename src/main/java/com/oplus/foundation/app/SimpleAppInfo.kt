/*
 * Holds an app's package name, version name and version code, read and written by Gson under the
 * m-prefixed keys.
 */
package com.oplus.foundation.app

import com.google.gson.annotations.SerializedName

data class SimpleAppInfo(
    @SerializedName("mPackageName")
    val pkgName: String?,
    @SerializedName("mVersionName")
    val versionName: String?,
    @SerializedName("mVersionCode")
    val versionCode: Long
)
