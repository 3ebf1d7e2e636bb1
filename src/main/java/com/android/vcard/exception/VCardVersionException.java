package com.android.vcard.exception;

/** A vCard the parser cannot read (its version is not the parser's). */
public class VCardVersionException extends VCardException {
    public VCardVersionException(String message) {
        super(message);
    }
}
