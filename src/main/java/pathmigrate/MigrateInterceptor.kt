package pathmigrate

/**
 * One rewriting step of a migrator; true ends the chain, the path staying as it is now.
 */
interface MigrateInterceptor {
    fun intercept(migrateFile: MigrateFile): Boolean
}
