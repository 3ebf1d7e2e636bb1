package com.oplus.plugins.mms;

/**
 * Thrown while VMSG text is turned into DOM nodes: a read error or a line that gives no valid
 * element or attribute name.
 */
public class VmsgXmlFactoryException extends Exception {
    public VmsgXmlFactoryException(String message) {
        super(message);
    }

    public VmsgXmlFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
