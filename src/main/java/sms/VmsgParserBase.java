package sms;

import com.oplus.plugins.mms.VmsgXmlFactoryException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Turns VMSG text (BEGIN:/END: blocks of NAME:VALUE lines) into DOM nodes: each block is an
 * element, each NAME:VALUE line an attribute of the open block, other lines text of it.
 */
public class VmsgParserBase {
    protected Document document;
    protected final Stack<Node> nodeStack = new Stack<>();

    protected VmsgParserBase() {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties the shared document and the open-block stack. */
    protected void reset() {
        nodeStack.clear();
        while (document.getFirstChild() != null) {
            document.removeChild(document.getFirstChild());
        }
    }

    /** The next non-empty line, or null at the end of the input. */
    protected String readLine(BufferedReader reader) throws VmsgXmlFactoryException {
        try {
            String line;
            do {
                line = reader.readLine();
            } while (line != null && line.isEmpty());
            return line;
        } catch (IOException e) {
            throw new VmsgXmlFactoryException("read error", e);
        }
    }

    /** Drops the line end left over from CRLF files. */
    protected String processLine(String line) {
        int end = line.length();
        while (end > 0 && (line.charAt(end - 1) == '\r' || line.charAt(end - 1) == '\n')) {
            end--;
        }
        return line.substring(0, end);
    }

    /** Counts the lines starting with the marker up to the end of the input. */
    protected int skipUntil(BufferedReader reader, String marker) {
        int count = 0;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(marker)) {
                    count++;
                }
            }
        } catch (IOException e) {
            app.log.Logger.e("VmsgParserBase", "skipUntil " + e);
        }
        return count;
    }

    protected void startElement(String line, Document doc, Stack<Node> stack)
            throws VmsgXmlFactoryException {
        Element element = createElement(doc, line.substring("BEGIN:".length()).trim());
        if (stack.isEmpty()) {
            doc.appendChild(element);
        } else {
            stack.peek().appendChild(element);
        }
        stack.push(element);
    }

    /** Closes the innermost open block of that name (and any block left open inside it). */
    protected void endElement(String line, Document doc, Stack<Node> stack) {
        String name = line.substring("END:".length()).trim();
        if (!containsOpen(stack, name)) {
            return;
        }
        while (!stack.isEmpty()) {
            if (stack.pop().getNodeName().equals(name)) {
                break;
            }
        }
    }

    /** NAME[;PARAMS]:VALUE -> attribute NAME of the open block (the parameters are dropped). */
    protected void addAttribute(String line, Document doc, Stack<Node> stack)
            throws VmsgXmlFactoryException {
        int colon = line.indexOf(':');
        String name = line.substring(0, colon);
        int semicolon = name.indexOf(';');
        if (semicolon >= 0) {
            name = name.substring(0, semicolon);
        }
        try {
            ((Element) stack.peek()).setAttribute(name.trim(), line.substring(colon + 1));
        } catch (DOMException e) {
            throw new VmsgXmlFactoryException("bad attribute name: " + name, e);
        }
    }

    protected void addText(String text, Document doc, Stack<Node> stack) {
        stack.peek().appendChild(doc.createTextNode(text));
    }

    private static boolean containsOpen(Stack<Node> stack, String name) {
        for (Node node : stack) {
            if (node.getNodeName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static Element createElement(Document doc, String name) throws VmsgXmlFactoryException {
        try {
            return doc.createElement(name);
        } catch (DOMException e) {
            throw new VmsgXmlFactoryException("bad block name: " + name, e);
        }
    }
}
