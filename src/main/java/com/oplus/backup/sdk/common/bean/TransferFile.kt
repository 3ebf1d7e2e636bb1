/*
 * Mutable record of a source path, destination path and integer type for one transfer.
 */
package com.oplus.backup.sdk.common.bean

data class TransferFile(
        var srcPath: String = "",
        var destPath: String = "",
        var type: Int = 0)
