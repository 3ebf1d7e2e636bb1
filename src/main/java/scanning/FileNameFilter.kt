package scanning

import flow.PathFilter
import java.io.File

/**
 * Leaves out the .nomedia marker files a directory walk meets; the walk itself looks at them to
 * decide what to skip, but they are not data to send.
 */
class FileNameFilter : PathFilter {
    override fun acceptFile(path: String): Boolean = File(path).name.equals(NO_MEDIA, ignoreCase = true)

    companion object {
        private const val NO_MEDIA = ".nomedia"
    }
}
