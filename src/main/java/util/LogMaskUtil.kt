package util

import app.log.Logger

/**
 * Hides user file names in log text: every absolute path in the text keeps its folders and gets
 * its file name masked (see Logger.getSafePath); the rest of the text stays readable.
 */
object LogMaskUtil {
    private val PATH = Regex("/[^\\s,:;()\\[\\]{}=]+")

    @JvmStatic
    fun mask(text: String?): String? = text?.replace(PATH) { Logger.getSafePath(it.value) }
}
