package pathmigrate

/**
 * Rewrites a received file's path (in place) for this phone.
 */
interface PathMigrator {
    fun migrate(migrateFile: MigrateFile)
}
