/*
 * Holds an app's package name and version code and name, with each field marked for Gson by
 * @Expose.
 */
package com.oplus.melsaren.model

import com.google.gson.annotations.Expose

data class SkipAppInfo(
    @Expose
    val packageName: String? = "",

    @Expose
    val versionCode: Long = 0L,

    @Expose
    val versionName: String? = ""
)
