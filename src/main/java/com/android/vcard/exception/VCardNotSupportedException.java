package com.android.vcard.exception;

/** A vCard the parser cannot read (a feature it does not support). */
public class VCardNotSupportedException extends VCardException {
    public VCardNotSupportedException(String message) {
        super(message);
    }
}
