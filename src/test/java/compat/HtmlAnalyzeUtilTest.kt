package compat

import app.uid.HtmlAnalyzeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HtmlAnalyzeUtilTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun exportedNoteGivesItsHeadingAsTitleAndItsBodyAsNoteText() {
        val note = File(tmp.root, "Shopping.html").apply {
            writeText("<html><body><h1>Groceries</h1><p>milk <b>eggs</b></p><ul><li>bread</li></ul></body></html>trailing")
        }
        val raw = HtmlAnalyzeUtil.analyze(note.path, "1")
        assertEquals("Groceries", HtmlAnalyzeUtil.title)
        assertEquals("Groceries milk eggs bread", HtmlAnalyzeUtil.getTrimmedBodyText())
        assertTrue(raw, raw.startsWith("<div>") && raw.endsWith("</div>"))
        assertTrue(raw, raw.contains("milk") && raw.contains("eggs") && raw.contains("<li class=\"unchecked\">bread"))

        // Not an html file: nothing is read.
        assertEquals("", HtmlAnalyzeUtil.analyze(File(tmp.root, "note.txt").apply { writeText("<html></html>") }.path, "2"))
    }
}
