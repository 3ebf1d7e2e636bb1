/*
 * Writes call-log entries to a file as XML. startCompose opens the output stream and the root
 * callrecord element, addCallLogCount and addCallRecord each append one element, endCompose closes
 * the root and the document, and flush pushes out buffered output and closes the stream. The calls
 * share the serializer and writer fields, so they must run in that order. Before startCompose the
 * serializer is null, so each add or end call fails inside its try block, logs a warning and
 * reports failure instead of throwing.
 */
package app.calllog;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import stream.AppConfOutputStream;
import app.log.Logger;

public class CallLogXmlComposer {
    public AppConfOutputStream writer;
    public XmlSerializer serializer = null;
    public String filePath;

    public CallLogXmlComposer(String filePath) {
        this.filePath = filePath;
    }

    public void addCallLogCount(int count) {
        try {
            // Each element is followed by a newline text node, so every entry sits on its own line
            // in the file.
            serializer.startTag("", "calllogCount");
            serializer.attribute("", "count", Integer.toString(count));
            serializer.endTag("", "calllogCount");
            serializer.text("\n");
        } catch (Exception e) {
            Logger.w("CallLogXMLComposer", "addCallLogCount, exception: " + e);
        }
    }

    public boolean addCallRecord(CallLogEntry record) {
        boolean result;
        try {
            serializer.startTag("", "CALL_RECORDS");
            // These attribute names must match the names applyAttribute in the parser recognizes.
            // Null text fields arrive through the getters as a single space, so a round trip gives
            // back a space, not null.
            serializer.attribute("", "_id",
                Long.toString(record.getId()));
            serializer
                .attribute("", "number", record.getNumber());
            serializer.attribute("", "duration",
                Long.toString(record.getDuration()));
            serializer.attribute("", "type",
                Integer.toString(record.getType()));
            serializer.attribute("", "date",
                Long.toString(record.getDate()));
            serializer.attribute("", "name", record.getName());
            serializer.attribute("", "numbertype",
                Integer.toString(record.getNumberType()));
            serializer.attribute("", "numberlabel",
                record.getNumberLabel());
            serializer.endTag("", "CALL_RECORDS");
            serializer.text("\n");
            result = true;
        } catch (Exception e) {
            Logger.w("CallLogXMLComposer", "addOneCallRecord, exception: " + e);
            result = false;
        }
        return result;
    }

    public boolean endCompose() {
        try {
            serializer.endTag("", "callrecord");
            serializer.endDocument();
            return true;
        } catch (Exception e) {
            Logger.w("CallLogXMLComposer", "endCompose, exception: " + e);
            return false;
        }
    }

    /**
     * Returns false without touching the stream when startCompose was never called. The writer is
     * closed here, so nothing more can be written after a successful flush.
     */
    public boolean flush() {
        if (serializer != null) {
            try {
                serializer.flush();
                if (writer != null) {
                    writer.close();
                }
                return true;
            } catch (Exception e) {
                Logger.w("CallLogXMLComposer", "flush, exception: " + e);
                return false;
            }
        }
        return false;
    }

    public boolean startCompose() {
        serializer = Xml.newSerializer();
        boolean result;
        try {
            writer = new AppConfOutputStream(filePath);
            serializer.setOutput(writer, null);
            // Begins the document before the root tag opens. Any failure from the stream creation
            // onward leaves result false and is only logged.
            serializer.startDocument(null, false);
            serializer.text("\n");
            serializer.startTag("", "callrecord");
            serializer.text("\n");
            result = true;
        } catch (Exception e) {
            Logger.w("CallLogXMLComposer", "startCompose, exception: " + e);
            result = false;
        }
        return result;
    }
}
