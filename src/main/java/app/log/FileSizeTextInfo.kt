package app.log

/**
 * A formatted file size split into its number ("1.5") and its unit ("GB"), so the two can be
 * styled apart.
 */
data class FileSizeTextInfo(val number: String, val unit: String)
