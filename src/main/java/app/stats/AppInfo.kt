/*
 * Holds a package name and user ID. Equality and hashing use both fields, so the same package
 * under two users counts as two entries.
 */
package app.stats

/**
 * app package and user info
 */
class AppInfo(val packageName: String, val userId: Int) {

    /**
     * user id, same as [userId]
     */
    val uid: Int
        get() = userId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInfo) return false

        if (packageName != other.packageName) return false
        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        // Combines both fields with the usual 31 multiplier, matching equals.
        result = 31 * result + userId
        return result
    }

    override fun toString(): String {
        return "AppInfo(packageName=$packageName, userID=$userId)"
    }
}
