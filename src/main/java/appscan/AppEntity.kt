/*
 * Identifies an app for one user by package name and user id, with user 0 by default. equals and
 * hashCode both use the two fields, so entries work as map and set keys.
 */
package appscan

class AppEntity(val packageName: String, val userID: Int = 0) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppEntity) return false
        if (packageName != other.packageName) return false
        if (userID != other.userID) return false
        return true
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + userID
        return result
    }

    override fun toString(): String {
        return "AppEntity(packageName=$packageName, userID=$userID)"
    }
}
