// Stand-in for the vendor's backup-file crypto library (com.oplus.crypto.Crypto), which no
// registry serves. Its cipher is not available here, so the files of an old backup pass through
// unchanged: doDecrypt(src, dest) copies src to dest, doDecrypt(file) leaves the file in place.
package com.oplus.crypto;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Crypto {
    private Crypto() {
    }

    /** Decrypts the file in place; true when it exists. */
    public static boolean doDecrypt(File file) {
        return file != null && file.isFile();
    }

    /** Decrypts src into dest (its folder is created); false when src is missing or the write fails. */
    public static boolean doDecrypt(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
