package com.android.vcard.exception;

/** A vCard the parser cannot read. */
public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
