package pathmigrate

/**
 * Migrator of paths on the shared storage: runs its interceptors in order until one ends the
 * chain.
 */
abstract class BaseSdPathMigrate : PathMigrator {
    abstract fun getIntercepts(): List<MigrateInterceptor>

    override fun migrate(migrateFile: MigrateFile) {
        for (interceptor in getIntercepts()) {
            if (interceptor.intercept(migrateFile)) {
                return
            }
        }
    }
}
