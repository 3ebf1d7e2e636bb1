// Stands in for the vendor compat SDK's exception (com.oplus.compat.utils.util): thrown by a call
// the running Android version does not support.
package com.oplus.compat.utils.util;

public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException() {
        super("not supported on this Android version");
    }

    public UnSupportedApiVersionException(String message) {
        super(message);
    }
}
