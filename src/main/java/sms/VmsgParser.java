/*
 * Turns one VMSG text block from a BufferedReader into a DOM element tree, using the document,
 * node stack and line helpers held in VmsgParserBase. BEGIN: lines open elements, END: lines close
 * them, and other lines under an open element become attributes or text. One shared instance,
 * created through Holder when first requested, serves every caller, so its parse state carries
 * between calls.
 */
package sms;

import com.oplus.plugins.mms.VmsgXmlFactoryException;

import java.io.BufferedReader;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.log.Logger;

public class VmsgParser extends VmsgParserBase {
    public VmsgParser() {
    }

    public static class Holder {
        public static final VmsgParser INSTANCE = new VmsgParser();

        public static VmsgParser getInstance() {
            return INSTANCE;
        }
    }

    public static VmsgParser getInstance() {
        return VmsgParser.Holder.getInstance();
    }

    /**
     * Returns skipUntil's result for the "END:VMSG" marker.
     */
    public int skipMessage(BufferedReader br) {
        return skipUntil(br, "END:VMSG");
    }

    public Node readVmsgNode(BufferedReader bReader) {
        if (bReader == null) {
            return null;
        }

        try {
            String bufferStr;

            reset();

            while ((bufferStr = readLine(bReader)) != null) {
                bufferStr = processLine(bufferStr);

                // With VBODY on top, "X-BOX:INBOX" becomes an attribute, while
                // "Subject;...;CHARSET=UTF-8:Hello" adds only the text "Hello". Lines read while
                // no element is open are dropped.
                if (bufferStr.startsWith("BEGIN:")) {
                    startElement(bufferStr, document, nodeStack);
                } else if (bufferStr.startsWith("END:")) {
                    endElement(bufferStr, document, nodeStack);
                    // Stopping here leaves the reader positioned at the start of the next message.
                    if (bufferStr.startsWith("END:VMSG")) {
                        break;
                    }
                } else if (nodeStack.size() > 0 && nodeStack.peek()
                        .getNodeType() == Node.ELEMENT_NODE) {
                    if (nodeStack.peek().getNodeName().equals("VBODY") && bufferStr.startsWith("Subject")) {
                        addText(bufferStr.substring(bufferStr.indexOf(":") + 1), document, nodeStack);
                    } else if (bufferStr.indexOf(':') > -1) {
                        addAttribute(bufferStr, document, nodeStack);
                    } else {
                        addText(bufferStr, document, nodeStack);
                    }
                }
            }
        } catch (VmsgXmlFactoryException e) {
            // On error the partly built document is still searched, so a VMSG element opened
            // before the failure can still be returned.
            Logger.e("VmsgXmlFactory","Get next node error."+e);
        }

        // Returns the first VMSG element in the shared document, or null if there is none.
        NodeList nList = document.getElementsByTagName("VMSG");
        int len = nList.getLength();
        return len > 0 ? nList.item(0) : null;
    }
}
