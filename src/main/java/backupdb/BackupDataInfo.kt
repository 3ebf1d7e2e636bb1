package backupdb

/**
 * One row of the backup database's data table: a backed-up module, saved under its plugin type
 * in mimeType, with how many items it holds.
 *
 * @param rowId the table's _id, -1 for a row not read from the table
 */
data class BackupDataInfo @JvmOverloads constructor(
    val rowId: Int,
    val mimeType: Int,
    val count: Int,
    val fileName: String?,
    val data1: String?,
    val data2: String?,
    val packageName: String? = null
) {
    /** The module the row stands for (the plugin type saved as mimeType). */
    val id: Int
        get() = mimeType

    /** The same module type, under the name the scanners read. */
    val type: Int
        get() = mimeType
}
