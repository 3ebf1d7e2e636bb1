/*
 * Converts an HTML file into note markup built from div, span, list and br tags, and keeps the
 * title and plain body text in fields. analyze resets the shared fields, reads the file and parses
 * it with jsoup. parseDocument and appendNodes then walk the body's child nodes, convertNode
 * recurses through them in pre-order, and appendNodeTag emits markup for each node. Formatting
 * tags write nothing at once: they build up openSpanTags and closeSpanTag, which the next
 * non-blank text node writes out. All state lives in static fields, so one conversion must finish
 * before the next starts, and getTitle and getTrimmedBodyText read the results afterwards.
 */
package app.uid

import app.log.Logger
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Objects
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Node

object HtmlAnalyzeUtil {
    private const val TAG = "HtmlAnalyzeUtil"
    /**
     * Opening markup waiting for the next non-blank text node; it is cleared once that text is
     * written.
     */
    @JvmField var openSpanTags: String = ""
    /**
     * Closing markup written right after that text and then cleared; formatting tags prepend
     * </span>, while list items replace the whole value.
     */
    @JvmField var closeSpanTag: String = ""
    /**
     * These are appended after the whole top-level node's output, not after its text.
     */
    @JvmField var closeBlockTag: String = ""
    @JvmField var closeListTag: String = ""
    @JvmField var parentPath: String = ""
    @JvmField var firstNodeText: String = ""
    /**
     * Output being built; reset replaces it with a new builder.
     */
    @JvmField var rawText: StringBuilder = StringBuilder()
    @JvmField var pendingText: String = ""
    @JvmField var cache: HashMap<String, Objects> = HashMap()
    @JvmField var title: String = ""
    @JvmField var bodyText: String = ""
    @JvmField var titlePrefix: String = ""

    @JvmStatic
    fun analyze(path: String, noteId: String): String {
        Logger.d(TAG, "analyze--> path: $path noteId:$noteId")
        reset()
        val temp = File(path)
        // Only regular files whose name ends with html, matched case-sensitively, are processed;
        // anything else returns an empty string.
        if (!temp.isFile || !temp.isHtmlFile()) return ""
        parentPath = temp.parent ?: ""
        //        获取初始标题
        title = temp.name.substring(0, temp.name.lastIndexOf("."))
        val fileText = readFile(path)
        var htmlText = fileText
        if (fileText.contains("</html>")) {
            // Drops anything after the first </html>; 7 is that tag's length.
            htmlText = fileText.substring(0, fileText.indexOf("</html>") + 7)
        }
        // The check runs on the full file text and needs a literal <html> without attributes;
        // otherwise nothing is parsed and the empty output is returned.
        if (fileText.contains("<html>") && fileText.contains("</html>")) {
            val document = Jsoup.parse(htmlText)
            parseDocument(document)
        } else {
            Logger.d(TAG, "Not standard html document. path: $path")
        }
        return rawText.toString()
    }

    @JvmStatic
    fun reset() {
        pendingText = ""
        firstNodeText = ""
        title = ""
        bodyText = ""
        titlePrefix = ""
        rawText = StringBuilder()
        if (cache.isNotEmpty()) {
            cache.clear()
        }
    }

    @JvmStatic
    fun parseDocument(document: Document) {
        val body = document.select("body")
        // Joined text of all h1 elements; an empty result keeps the title taken from the file
        // name.
        val headText = body.select("h1").text()
        if (headText.isNotEmpty()) {
            title = headText
        }
        bodyText = body.text()
        for (element in body) {
            appendNodes(element.childNodes())
        }
        Logger.d(TAG, " mRawText : $rawText")
    }

    @JvmStatic
    fun appendNodes(nodeList: List<Node>) {
        // Wraps all converted children in one div.
        rawText.append("<div>")
        for ((i, node) in nodeList.withIndex()) {
            val sbNode = StringBuilder()
            // Each top-level node is built with the span and list state cleared first, so
            // formatting never carries across siblings.
            openSpanTags = ""
            closeSpanTag = ""
            closeBlockTag = ""
            closeListTag = ""
            val nodeText = convertNode(node, sbNode)
            val text = "${nodeText}${closeListTag}${closeBlockTag}"
            // The first child's markup goes only to firstNodeText and is left out of rawText.
            if (i==0) {
                firstNodeText = text
            }else{
                rawText.append(text)
            }
        }
        rawText.append("</div>")
    }

    @JvmStatic
    fun getTitle(): String {
        return title
    }

    @JvmStatic
    fun getTrimmedBodyText(): String {
        // Removes titlePrefix only when the body text starts with it; a prefix Title and a body
        // Title text give text after trimming.
        val text = if (titlePrefix.isNotEmpty() && bodyText.contains(titlePrefix) && bodyText.indexOf(titlePrefix) == 0) {
            bodyText.substring(titlePrefix.length)
        } else {
            bodyText
        }
        return text.trim()
    }

    @JvmStatic
    fun File.isHtmlFile() = this.name.isNotEmpty() && this.name.endsWith("html", false)

    @JvmStatic
    fun appendNodeTag(node: Node, sbNode: StringBuilder): StringBuilder {
        val tagName = node.nodeName()
        val html = node.toString()
        // Tags not listed here, such as p or span, emit nothing, but convertNode still converts
        // their children.
        when (tagName) {
            "body", "html" -> sbNode.append("")
            "h1", "h2", "h3", "h4", "h5", "h6" -> {
                // Headings, b, i, u and del merge their classes into the pending span opener and
                // add one </span> to the closer.
                openSpanTags = SpanStyleBuilder.buildStyle(tagName, openSpanTags, sbNode)
                closeSpanTag = "</span>$closeSpanTag"
            }

            "b" -> {
                openSpanTags = SpanStyleBuilder.buildStyle(tagName, openSpanTags, sbNode)
                closeSpanTag = "</span>$closeSpanTag"
            }

            "i" -> {
                openSpanTags = SpanStyleBuilder.buildStyle(tagName, openSpanTags, sbNode)
                closeSpanTag = "</span>$closeSpanTag"
            }

            "u" -> {
                openSpanTags = SpanStyleBuilder.buildStyle(tagName, openSpanTags, sbNode)
                closeSpanTag = "</span>$closeSpanTag"
            }

            "input" -> {
                // Only checkbox inputs become an unchecked list item, and their closer replaces
                // the current one.
                if (html.contains("type=\"checkbox\"")) {
                    sbNode.append("<ul>")
                    closeListTag = "</ul>"
                    sbNode.append("<li class=\"unchecked\">")
                    closeSpanTag = "</li>"
                }
            }

            "ul" -> {
                sbNode.append("<ul>")
                closeListTag = "</ul>"
            }

            "ol" -> {
                // An ol opens one item itself, and each li closes with a line break.
                sbNode.append("<ol>")
                closeListTag = "</ol>"
                sbNode.append("<li class=\"unchecked\">")
                closeSpanTag = "<br></li>"
            }

            "li" -> {
                sbNode.append("<li class=\"unchecked\">")
                closeSpanTag = "<br></li>"
            }

            "tr", "br" -> sbNode.append("<br>")

            "td" -> sbNode.append(" ")

            "table" -> {
//                用 div 代替
                sbNode.append("<div>")
                closeBlockTag = "</div>"
            }

            "del" -> {
                openSpanTags = SpanStyleBuilder.buildStyle("del", openSpanTags, sbNode)
                closeSpanTag = "</span>$closeSpanTag"
            }

            "#text" -> {
                // Whitespace-only text is skipped so it does not use up the pending opener.
                if (html.trim().isEmpty()) return sbNode
                // Writes the opener, the text and the closer, then clears both, so later text in
                // the same element is unstyled; <b>x</b> gives <div><span
                // class="text-weight-bold">x</span>.
                sbNode.append(openSpanTags)
                openSpanTags = ""
                sbNode.append(node.toString())
                sbNode.append(closeSpanTag)
                closeSpanTag = ""
            }
        }
        return sbNode
    }

    @JvmStatic
    fun readFile(fileName: String): String {
        // Reads UTF-8 text in 2048-character chunks; on a missing file or a read error it logs the
        // error and returns whatever was read so far, possibly nothing.
        val buffer = StringBuffer()
        var fis: FileInputStream? = null
        var reader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        try {
            fis = FileInputStream(fileName)
            reader = InputStreamReader(fis, StandardCharsets.UTF_8)
            bufferedReader = BufferedReader(reader)
            val buf = CharArray(1024 * 2)
            var len: Int
            while (bufferedReader.read(buf).also { len = it } != -1) {
                buffer.append(buf, 0, len)
            }
        } catch (e: FileNotFoundException) {
            Logger.e(TAG, "FileNotFoundException: ${e.message}")
        } catch (e: IOException) {
            Logger.e(TAG, "IOException: ${e.message}")
        } finally {
            try {
                bufferedReader?.close()
                reader?.close()
                fis?.close()
            } catch (e: IOException) {
                Logger.e(TAG, "close IOException: ${e.message}")
            }
        }
        return buffer.toString()
    }

    @JvmStatic
    fun convertNode(node: Node, sbContent: StringBuilder): String {
        var sbNode = sbContent
        // The node's own markup goes first, then each child appends into the same builder, which
        // is why the recursive return values are ignored.
        sbNode = appendNodeTag(node, sbNode)
        val subNodes = node.childNodes()
        if (subNodes.size > 0) {
            for (subNode in subNodes) {
                convertNode(subNode, sbNode)
            }
        }
        return sbNode.toString()
    }
}
