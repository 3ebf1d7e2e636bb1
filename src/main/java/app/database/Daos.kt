package app.database

/** The DAOs of MelsaRenDatabase; their implementations are the *DaoImpl classes. */
interface SentEntityDao {
    fun insertAll(list: List<SentEntity>)
    fun deleteAll()
    fun sumFileSize(fileType: Int): Long
    fun deleteByType(fileType: String)
    fun count(): Long
    fun countByPath(filePath: String): Int
    fun countByType(fileType: Int): Int
}

interface TarEntityDao {
    fun insertAll(list: List<TarEntity>)
    fun deleteAll()
    fun getByTarFileName(tarFileName: String): List<TarEntity>
    fun deleteByTarFileName(tarFileName: String)
}

interface UnTarEntityDao {
    fun deleteAll()
    fun insert(entity: UnTarEntity)
    fun getAll(): List<UnTarEntity>
    fun getRealFilePaths(): List<String>
    fun deleteByRealFilePath(realFilePath: String)
    // The names the clean-up and the file restore call.
    fun getAllUnTarEntitiesPath(): List<String>
    fun queryAll(): List<UnTarEntity>
}

interface RestoreAppInfoDao {
    fun insert(restoreAppInfo: RestoreAppInfo)
    fun delete(list: List<RestoreAppInfo>)
    fun getAll(): List<RestoreAppInfo>
}

interface UpdatePathDao {
    fun insert(updatePath: UpdatePath)
    fun delete(updatePath: UpdatePath)
    fun queryAllPackages(): List<String>
    fun queryUserAppInfoGroup(packageName: String): List<PackageUser>
    fun queryByPackageName(packageName: String): List<UpdatePath>
    fun queryByPackageAndUserId(packageName: String, userId: Int): List<UpdatePath>
}
