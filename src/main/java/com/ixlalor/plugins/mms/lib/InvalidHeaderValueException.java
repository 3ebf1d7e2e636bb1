/*
 * Checked exception for a rejected header value; it carries only a message and is an MmsException.
 */
package com.ixlalor.plugins.mms.lib;

public class InvalidHeaderValueException extends MmsException {
    private static final long serialVersionUID = -2053384496042052262L;

    public InvalidHeaderValueException(String error) {
        super(error);
    }
}
