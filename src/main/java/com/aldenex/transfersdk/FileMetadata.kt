package com.aldenex.transfersdk

/**
 * One entry of an app-data backup stream: the tar entry "apps/<packageName>/<domain>/<path>"
 * and its header fields. type 1 is a file, 2 a directory; size is the body length in bytes.
 */
data class FileMetadata(
    val packageName: String,
    val domain: String,
    val path: String,
    val type: Int,
    val size: Long,
    val mode: Long,
    val mtime: Long
) {
    companion object {
        const val TYPE_FILE = 1
        const val TYPE_DIRECTORY = 2
    }
}
