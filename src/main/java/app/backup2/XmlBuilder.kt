package app.backup2

import android.util.Xml
import app.log.Logger
import java.io.StringWriter
import org.xmlpull.v1.XmlSerializer

/**
 * Writes the MMS backup index: <mms> with one <record> per backed-up message, its fields as
 * attributes. start() opens the document, end() closes it, build() gives the text.
 */
class XmlBuilder {
    private var writer = StringWriter()
    private var serializer: XmlSerializer = Xml.newSerializer()
    private var ended = false

    fun start() {
        writer = StringWriter()
        serializer = Xml.newSerializer()
        ended = false
        serializer.setOutput(writer)
        serializer.startDocument("UTF-8", true)
        serializer.startTag(null, ROOT)
    }

    fun addRecord(record: MmsRecord) {
        serializer.startTag(null, RECORD)
        serializer.attribute(null, "_id", record.id)
        serializer.attribute(null, "isread", record.read)
        serializer.attribute(null, "msg_box", record.msgBox)
        serializer.attribute(null, "date", record.date)
        serializer.attribute(null, "sub_id", record.subId)
        serializer.attribute(null, "islocked", record.locked)
        serializer.attribute(null, "tr_id", record.trId)
        serializer.attribute(null, "m_size", record.size)
        serializer.endTag(null, RECORD)
    }

    fun end() {
        try {
            serializer.endTag(null, ROOT)
            serializer.endDocument()
            ended = true
        } catch (e: Exception) {
            Logger.e(TAG, "end: $e")
        }
    }

    /** The index text, or null when the document was never properly started and ended. */
    fun build(): String? = if (ended) writer.toString() else null

    companion object {
        private const val TAG = "XmlBuilder"
        const val ROOT = "mms"
        const val RECORD = "record"
    }
}
