package pathmigrate

/**
 * Migrator of paths under /data: runs its interceptors in order until one ends the chain.
 */
abstract class BaseDataPathMigrate : PathMigrator {
    abstract fun getIntercepts(): List<MigrateInterceptor>

    override fun migrate(migrateFile: MigrateFile) {
        for (interceptor in getIntercepts()) {
            if (interceptor.intercept(migrateFile)) {
                return
            }
        }
    }
}
