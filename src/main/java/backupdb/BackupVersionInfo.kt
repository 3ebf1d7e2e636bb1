package backupdb

/**
 * The version table's row: the phone and OS a backup was made on.
 *
 * androidSdkInt and osInt stay 0 for tables written before those columns existed.
 */
data class BackupVersionInfo(
    val id: Int,
    val model: String?,
    val os: String?,
    val android: String?
) {
    var androidSdkInt: Int = 0
    var osInt: Int = 0

    constructor(id: Int, model: String?, os: String?, android: String?, androidSdkInt: Int, osInt: Int) :
        this(id, model, os, android) {
        this.androidSdkInt = androidSdkInt
        this.osInt = osInt
    }

    val osVersion: String?
        get() = os

    val androidVersion: String?
        get() = android

    val osVersionInt: Int
        get() = osInt

    override fun toString(): String =
        "BackupVersionInfo(id=$id, model=$model, os=$os, android=$android, androidSdkInt=$androidSdkInt, osInt=$osInt)"
}
