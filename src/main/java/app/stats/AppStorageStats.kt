/*
 * Holds a package's storage sizes for one user. The package, user and three constructor sizes make
 * up equality and the hash. The mutable externalSize, fileCount, summary and label are left out,
 * so changing them does not change which set or map entry an instance matches.
 */
package app.stats

/**
 * application summary for storage size
 */
class AppStorageStats(
    val packageName: String,
    val userId: Int,
    val codeSize: Long = 0,
    val dataSize: Long = -1,
    val cacheSize: Long = 0
) {
    /**
     * Mutable and outside equals and hashCode, so it can be updated after the instance is put in a
     * set.
     */
    var externalSize: Long = 0

    var fileCount: Int = 0

    var summary: String = ""

    var label: String = ""

    val pkgName: String
        get() = packageName

    val uid: Int
        get() = userId

    // a data size of -1 means the data size is unknown
    fun dataUnknown(): Boolean = -1L == dataSize

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppStorageStats) return false

        if (packageName != other.packageName) return false
        if (userId != other.userId) return false
        // Instances for the same package and user with any differing size are unequal, so fresh
        // measurements do not replace old ones in a set.
        if (codeSize != other.codeSize) return false
        if (dataSize != other.dataSize) return false
        if (cacheSize != other.cacheSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + userId
        result = 31 * result + codeSize.hashCode()
        result = 31 * result + dataSize.hashCode()
        result = 31 * result + cacheSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppStorageStats(" +
                "packageName=$packageName, " +
                "userId=$userId, " +
                "codeSize=$codeSize, " +
                "dataSize=$dataSize, " +
                "cacheSize=$cacheSize)"
    }
}
