package handler

import com.aldenex.transfersdk.AbFileFormatException
import com.aldenex.transfersdk.FileMetadata
import java.io.IOException
import java.io.InputStream

/**
 * Reads the app-data backup stream the backup server writes: a tar stream (ustar headers, pax
 * "x" headers for long paths) whose entries are named "apps/<package>/<domain>/<path>", as an
 * Android full backup names them. readMetadata reads one header; the caller copies the body and
 * then calls skipBytes for the padding up to the next 512-byte block.
 */
object TarStreamHelper {
    private const val BLOCK = 512

    /** The domains under the app's data directory, with the folder each stands for. */
    private val APP_DOMAINS = mapOf(
        "r" to "",
        "f" to "files",
        "db" to "databases",
        "sp" to "shared_prefs",
        "c" to "cache",
        "nb" to "no_backup"
    )

    /** The external files domain, under Android/data/<package>. */
    private const val EXTERNAL_FILES_DOMAIN = "ef"

    /**
     * Returns null at the end of the stream (no more bytes, or the zero block that ends a tar).
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readMetadata(input: InputStream?): FileMetadata? {
        if (input == null) return null
        var paxPath: String? = null
        var paxSize: Long? = null
        while (true) {
            val header = ByteArray(BLOCK)
            val read = readFully(input, header)
            if (read == 0) return null
            if (read < BLOCK) throw AbFileFormatException("truncated tar header: $read bytes")
            if (header.all { it.toInt() == 0 }) return null

            val typeFlag = header[156].toInt().toChar()
            val size = parseNumber(header, 124, 12)
            if (typeFlag == 'x') {
                // A pax header: its records override the path and size of the next entry.
                val body = ByteArray(size.toInt())
                if (readFully(input, body) < body.size) throw AbFileFormatException("truncated pax header")
                skipBytes(input, size)
                for ((key, value) in parsePax(body)) {
                    when (key) {
                        "path" -> paxPath = value
                        "size" -> paxSize = value.toLongOrNull()
                    }
                }
                continue
            }

            val name = paxPath ?: run {
                val prefix = parseString(header, 345, 155)
                val base = parseString(header, 0, 100)
                if (prefix.isEmpty()) base else "$prefix/$base"
            }
            val parts = name.split('/', limit = 4)
            if (parts.size < 3 || parts[0] != "apps") {
                throw AbFileFormatException("unexpected entry name $name")
            }
            val type = when (typeFlag) {
                '0', '\u0000' -> FileMetadata.TYPE_FILE
                '5' -> FileMetadata.TYPE_DIRECTORY
                else -> 3
            }
            return FileMetadata(
                packageName = parts[1],
                domain = parts[2],
                path = parts.getOrElse(3) { "" },
                type = type,
                size = if (type == FileMetadata.TYPE_FILE) paxSize ?: size else 0L,
                mode = parseNumber(header, 100, 8),
                mtime = parseNumber(header, 136, 12)
            )
        }
    }

    @JvmStatic
    fun isAppDomain(domain: String?): Boolean = APP_DOMAINS.containsKey(domain)

    /**
     * The entry's path under the app's data directory (app domains) or under
     * Android/data/<package> (the external files domain).
     */
    @JvmStatic
    fun getRelativePath(metadata: FileMetadata): String {
        val folder = when (metadata.domain) {
            EXTERNAL_FILES_DOMAIN -> "files"
            else -> APP_DOMAINS[metadata.domain] ?: metadata.domain
        }
        return when {
            folder.isEmpty() -> metadata.path
            metadata.path.isEmpty() -> folder
            else -> "$folder/${metadata.path}"
        }
    }

    /**
     * Skips the padding after a body of the given size, up to the next 512-byte block.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun skipBytes(input: InputStream?, size: Long) {
        if (input == null) return
        var left = (BLOCK - size % BLOCK) % BLOCK
        while (left > 0) {
            val skipped = input.skip(left)
            if (skipped <= 0) {
                if (input.read() < 0) return
                left--
            } else {
                left -= skipped
            }
        }
    }

    @JvmStatic
    fun describe(input: InputStream?): String =
        if (input == null) "null" else "${input.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(input))}"

    private fun readFully(input: InputStream, buffer: ByteArray): Int {
        var total = 0
        while (total < buffer.size) {
            val n = input.read(buffer, total, buffer.size - total)
            if (n < 0) break
            total += n
        }
        return total
    }

    private fun parseString(header: ByteArray, offset: Int, length: Int): String {
        var end = offset
        while (end < offset + length && header[end].toInt() != 0) end++
        return String(header, offset, end - offset, Charsets.UTF_8)
    }

    /** Octal, or base-256 when the first byte has its high bit set (sizes over 8 GB). */
    private fun parseNumber(header: ByteArray, offset: Int, length: Int): Long {
        if (header[offset].toInt() and 0x80 != 0) {
            var value = 0L
            for (i in offset + 1 until offset + length) {
                value = (value shl 8) or (header[i].toLong() and 0xff)
            }
            return value
        }
        val text = parseString(header, offset, length).trim()
        return if (text.isEmpty()) 0L else text.toLongOrNull(8)
            ?: throw AbFileFormatException("bad number field '$text'")
    }

    /** Records "<length> <key>=<value>\n". */
    private fun parsePax(body: ByteArray): Map<String, String> {
        val result = HashMap<String, String>()
        var pos = 0
        while (pos < body.size) {
            var space = pos
            while (space < body.size && body[space] != ' '.code.toByte()) space++
            val length = String(body, pos, space - pos, Charsets.UTF_8).toIntOrNull() ?: break
            if (length <= 0 || pos + length > body.size) break
            val record = String(body, space + 1, pos + length - space - 2, Charsets.UTF_8)
            val eq = record.indexOf('=')
            if (eq > 0) result[record.substring(0, eq)] = record.substring(eq + 1)
            pos += length
        }
        return result
    }
}
