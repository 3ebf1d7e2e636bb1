package app.database

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A file already sent to the new phone (phone clone resume), by plugin file type. */
@Entity(tableName = "sent_entity", primaryKeys = ["file_path"])
data class SentEntity(
    @ColumnInfo(name = "file_path") val filePath: String,
    @ColumnInfo(name = "file_size") val fileSize: Long,
    @ColumnInfo(name = "file_type") val fileType: String
)

/** A file packed into a tar that is sent instead of the file. */
@Entity(tableName = "tar_entity", primaryKeys = ["file_path"])
data class TarEntity(
    @ColumnInfo(name = "file_path") val filePath: String,
    @ColumnInfo(name = "file_size") val fileSize: Long,
    @ColumnInfo(name = "tar_file_name") val tarFileName: String,
    @ColumnInfo(name = "tar_file_type") val tarFileType: Int
)

/** A received tar whose files still have to be unpacked (delayed untar). */
@Entity(tableName = "un_tar_entity", primaryKeys = ["real_file_path"])
data class UnTarEntity(
    @ColumnInfo(name = "real_file_path") val realFilePath: String,
    @ColumnInfo(name = "tar_file_extra") val tarFileExtra: String,
    @ColumnInfo(name = "file_size") val fileSize: Long
)

/** A restored file whose owner (user, mode/uid, gid) must be set again once its app is installed. */
@Entity(tableName = "UpdatePath", primaryKeys = ["file_path"])
data class UpdatePath(
    @ColumnInfo(name = "file_path") val filePath: String,
    @ColumnInfo(name = "package_name") val packageName: String?,
    @ColumnInfo(name = "user_id") val userId: Int,
    @ColumnInfo(name = "mode") val mode: Int,
    @ColumnInfo(name = "gid") val gid: Int
)

/** An app of a user whose restore is not finished yet. */
@Entity(tableName = "RestoreAppInfo", primaryKeys = ["package_name", "user_id"])
data class RestoreAppInfo(
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "user_id") val userId: Int
)

/** A package of one user, as UpdatePath rows group it. */
data class PackageUser(
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "user_id") val userId: Int
)
