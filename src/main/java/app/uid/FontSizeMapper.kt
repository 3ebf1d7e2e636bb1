/*
 * Maps a heading tag name h1 to h6 to a relative size string; any other tag, or null, gives an
 * empty string.
 */
package app.uid

object FontSizeMapper {
    fun fontSizeFor(tag: String?): String? {
        var size = ""
        when (tag) {
            "h1" -> size = "1.25"
            "h2" -> size = "1.125"
            "h3" -> size = "1.0625"
            "h4" -> size = "1.0"
            "h5" -> size = "0.875"
            "h6" -> size = "0.875"
        }
        return size
    }
}
