package com.oplus.backup.sdk.v2.host.exception;

/** A plugin step returned an error (or ran past its service timeout). */
public class PluginTimeOutException extends Exception {
    public PluginTimeOutException() {
        super("plugin step failed or timed out");
    }
}
