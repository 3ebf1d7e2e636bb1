package com.oplus.backup.sdk.v2.exception;

/** The plugin's service could not be bound, or its binder went away. */
public class ServiceConnectFailException extends Exception {
    public ServiceConnectFailException() {
        super("plugin service not connected");
    }
}
