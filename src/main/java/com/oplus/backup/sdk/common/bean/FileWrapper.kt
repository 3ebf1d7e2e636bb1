/*
 * Mutable record of one file's type, path and length; the path may be null.
 */
package com.oplus.backup.sdk.common.bean

data class FileWrapper(
        var type: Int = 0,
        var path: String? = null,
        var length: Long = 0
)
