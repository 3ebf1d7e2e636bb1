package pathmigrate

/**
 * APKs are saved where the sender put them, in the transfer's app folder that the installer
 * session reads from, so no later rewrite (user space, app sandbox) applies to them.
 */
class ApkSavePathMigrateInterceptorImpl : MigrateInterceptor {
    override fun intercept(migrateFile: MigrateFile): Boolean =
        migrateFile.path.endsWith(".apk", ignoreCase = true)
}
