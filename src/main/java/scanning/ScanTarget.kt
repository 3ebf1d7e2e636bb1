package scanning

import java.io.File

/**
 * One file or directory of a path scan with what it inherits from its parents: the user it
 * belongs to, the super app whose folder it is in, whether it or a parent is hidden or holds a
 * .nomedia marker, and [path], the nearest such marker file.
 */
data class ScanTarget(
    val file: File,
    val userId: Int = 0,
    val superAppPackage: String? = null,
    var isHidden: Boolean = false,
    val hasNoMedia: Boolean = false,
    val path: String? = null
) {
    val isSuperApp: Boolean
        get() = !superAppPackage.isNullOrEmpty()
}
