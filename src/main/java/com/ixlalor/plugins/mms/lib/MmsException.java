/*
 * Base checked exception that wraps either an error message or an underlying cause.
 */
package com.ixlalor.plugins.mms.lib;

public class MmsException extends Exception {

    private static final long serialVersionUID = -7323249827281485390L;

    public MmsException(String error) {
        super(error);
    }

    public MmsException(Throwable t) {
        super(t);
    }
}
