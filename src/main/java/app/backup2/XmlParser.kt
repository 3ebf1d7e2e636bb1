package app.backup2

import android.util.Xml
import app.log.Logger
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

/** Reads the MMS backup index that XmlBuilder writes back into records. */
object XmlParser {
    private const val TAG = "XmlParser"

    /** The records in file order, or null when the text is not a well-formed index. */
    @JvmStatic
    fun parse(xml: String): ArrayList<MmsRecord>? {
        val records = ArrayList<MmsRecord>()
        return try {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.name == XmlBuilder.RECORD) {
                    records.add(MmsRecord().apply {
                        setId(parser.getAttributeValue(null, "_id") ?: "")
                        setRead(parser.getAttributeValue(null, "isread") ?: "")
                        setMsgBox(parser.getAttributeValue(null, "msg_box") ?: "")
                        setDate(parser.getAttributeValue(null, "date") ?: "")
                        setSubId(parser.getAttributeValue(null, "sub_id") ?: "")
                        setLocked(parser.getAttributeValue(null, "islocked") ?: "")
                        setTrId(parser.getAttributeValue(null, "tr_id") ?: "")
                        setSize(parser.getAttributeValue(null, "m_size") ?: "")
                    })
                }
                event = parser.next()
            }
            records
        } catch (e: Exception) {
            Logger.e(TAG, "parse: $e")
            null
        }
    }
}
