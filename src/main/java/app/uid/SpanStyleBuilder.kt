/*
 * Builds or extends an opening span tag whose class attribute lists style names for a formatting
 * tag name, so nested formatting merges into one span. The format argument is the opener built so
 * far: its closing quote and bracket are cut off, each new class is added only if it is absent,
 * and the quote and bracket are put back.
 */
package app.uid

import java.util.regex.Pattern

object SpanStyleBuilder {
//        Pattern用于匹配文本中是否有指定规则的文字
    @JvmField
    val headingPattern: Pattern = Pattern.compile("h[1-6]")

    fun buildStyle(tags: String, format: String, sb: StringBuilder): String {
        var buildTags = format
        // A div is added only if neither the pending opener nor the node's output already has one.
        if (!buildTags.contains("<div>") && !sb.contains("<div>")) {
            buildTags += "<div>"
        }
        if (!buildTags.contains("<span class=\"")) {
            buildTags += "<span class=\""
        }
        if (buildTags.contains("\">")) {
            // Removes the last two characters, the quote and bracket left by the previous call, to
            // reopen the class list.
            buildTags = buildTags.substring(0, buildTags.length - 2)
            buildTags += " "
        }
        val m = headingPattern.matcher(tags)
//        通过由 Pattern 创建的 matcher 对象来查看是否有匹配项
        while (m.find()) {
            val typeTopicName = m.group()
            if (!buildTags.contains("text-weight-bold")) {
                buildTags += "text-weight-bold "
            }
            if (!buildTags.contains("text-size-")) {
                buildTags += "text-size-" + FontSizeMapper.fontSizeFor(typeTopicName) + " "
            }
        }
        // These are substring tests on the tag name, so any name containing b, u or i matches.
        if (tags.contains("b") && !buildTags.contains("text-weight-bold")) {
            buildTags += "text-weight-bold "
        }
        if (tags.contains("u") && !buildTags.contains("text-decoration-underline")) {
            buildTags += "text-decoration-underline "
        }
        if (tags.contains("i") && !buildTags.contains("text-italic")) {
            buildTags += "text-italic "
        }
        if (tags.contains("del")) {
            if (!buildTags.contains("text-highlight-active")) {
                buildTags += "text-highlight-active "
            }
            if (!buildTags.contains("text-italic")) {
                buildTags += "text-italic "
            }
        }
        buildTags = buildTags.trim()
        buildTags += "\">"
        return buildTags
    }
}
