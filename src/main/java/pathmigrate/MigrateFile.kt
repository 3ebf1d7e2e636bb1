package pathmigrate

import java.io.File

/**
 * A received file's path while the migrators rewrite it for this phone, with what the receiver
 * needs to know to save it: whether the file lands in an app's own folder and must be given to
 * that app ([isUpdatePath], [packageName], the owner [permission] and the mode [updateType] kept
 * for a later retry), and whether nothing is to be saved ([isFixedPath]).
 */
class MigrateFile(var path: String) {
    var noMediaPath: String? = null

    val isNoMediaFileExists: Boolean
        get() = noMediaPath?.let { File(it).exists() } ?: false

    var isUpdatePath = false
    var packageName: String? = null
    var updateType: Int? = null

    /** The uid that is to own the file, -1 while its app is not installed. */
    var permission: Int = -1
    var isFixedPath = false

    // the names the untar task reads
    fun needSetPermission() = isUpdatePath
    val uid: Int?
        get() = permission
    val pkgName: String?
        get() = packageName
    fun getDbId() = updateType
    val skipCheck: Boolean
        get() = isFixedPath

    override fun toString(): String =
        "MigrateFile(path=$path, updatePath=$isUpdatePath, pkg=$packageName, uid=$permission, fixed=$isFixedPath)"
}
