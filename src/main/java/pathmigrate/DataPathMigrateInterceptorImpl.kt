package pathmigrate

/**
 * App data sent as plain files (/data/data/<pkg>/..., /data/user[_de]/<user>/<pkg>/...) stays
 * where it is and is given to its app.
 */
class DataPathMigrateInterceptorImpl : MigrateInterceptor {
    override fun intercept(migrateFile: MigrateFile): Boolean {
        val parts = migrateFile.path.split('/')
        // "", "data", "data", pkg, ...  or  "", "data", "user"|"user_de", id, pkg, ...
        val packageName = when {
            parts.size > 4 && parts[1] == "data" && parts[2] == "data" -> parts[3]
            parts.size > 5 && parts[1] == "data" && (parts[2] == "user" || parts[2] == "user_de") -> parts[4]
            else -> null
        }
        if (!packageName.isNullOrEmpty()) {
            markAppOwned(migrateFile, packageName)
        }
        return false
    }
}
