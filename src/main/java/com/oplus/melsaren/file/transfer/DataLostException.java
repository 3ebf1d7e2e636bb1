/*
 * Checked exception carrying a message and, through the two-argument constructor, a FileInfo; the
 * one-argument form leaves it null.
 */
package com.oplus.melsaren.file.transfer;

public class DataLostException extends Exception {

    private FileInfo mFileInfo;

    public DataLostException(String message) {
        super(message);
    }

    public DataLostException(String message, FileInfo fileInfo) {
        super(message);
        mFileInfo = fileInfo;
    }
}
