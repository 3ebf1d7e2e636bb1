package vdex;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class VdexFileHeader {

    /** Constants used for checking the compatibility of vdex files with this version of vdex. */
    public static final byte[] VDEX_MAGIC = {'v', 'd', 'e', 'x'} /* Encoded as UTF-8. */;
    /**
     * The trailing 0 fills the version to four bytes, and getVersion stops reading at that zero.
     */
    public static final byte[] VERSION_BYTES = {'0', '2', '7', 0} /* Encoded as UTF-8. */;

    // The struct has the Java equivalent format as below:
    // class VdexFileHeader {
    //     {@link VdexConstants#BYTE_ORDER}
    //     byte[4] mMagic= new byte[]{'v', 'd', 'e', 'x'}; /* Encoded as UTF-8. */
    //     byte[4] mVdexVersion = new byte[] {'0', '2', '7', 0} /* Encoded as UTF-8. */;
    //     uint32_t mSectionsNumber;  // the number of sections in the vdex file
    // };

    // Number of 4-byte elements in a vdex file header.
    private static final int MAX_ELEMENT_NUMBER_HEADER = 3;

    /**
     * Three 4-byte fields make 12 bytes.
     */
    public static final int VDEX_HEADER_DATA_LENTH = (MAX_ELEMENT_NUMBER_HEADER * Integer.BYTES);

    public ByteBuffer mData;

    /**
     * The array is wrapped, not copied, so changes to data show through mData.
     */
    public VdexFileHeader(@NonNull byte[] data) {
        if (data.length != VDEX_HEADER_DATA_LENTH) {
            throw new IllegalArgumentException(
                    "Create VdexFileHeader exception, Data lenth should be " + VDEX_HEADER_DATA_LENTH);
        }
        mData = ByteBuffer.wrap(data);
        mData.order(VdexConstants.BYTE_ORDER);
    }

    /**
     * read the all the data of vdex file header from InputStream and Construct the VdexFileHeader.
     * @param fileStream the InputStream of the vdex file
     * @return VdexFileHeader
     * @throws IOException IOException that can't read the data with the defined length
     */
    public static VdexFileHeader parse(
            @NonNull InputStream fileStream)
            throws IOException {
        // available() is only an estimate, and a single read() may return fewer than 12 bytes.
        // Either case throws.
        int availableSize = fileStream.available();
        if (availableSize < VDEX_HEADER_DATA_LENTH) {
            throw new IOException("Parse VdexFileHeader exception, Input Vdex File available size is "
                    + availableSize);
        }

        byte[] buf = new byte[VDEX_HEADER_DATA_LENTH];
        int lengthReadByte = fileStream.read(buf);
        if (lengthReadByte != VDEX_HEADER_DATA_LENTH) {
            throw new IOException("Parse VdexFileHeader exception, Should read size["
                    + VDEX_HEADER_DATA_LENTH + "]" + ", but real read size["
                    + lengthReadByte + "]");
        }
        return new VdexFileHeader(buf);
    }

    /**
     * Returns the magic value.
     *
     * @return The String object
     */
    public String getMagic() {
        byte[] magic = getMagicBytes();
        StringBuilder magic_str = new StringBuilder(4);
        for (int i = 0;
             i < magic.length && magic[i] != 0;
             i++) {
            magic_str.append((char) magic[i]);
        }
        return magic_str.toString();
    }

    /**
     * Returns the magic value.
     *
     * @return The byte array object
     */
    public byte[] getMagicBytes() {
        byte[] magic = new byte[4];
        ((Buffer) mData).position(0);
        mData.get(magic);
        return magic;
    }

    /**
     * Returns the vdex format version bytes.
     *
     * @return The byte array object
     */
    public byte[] getVersionBytes() {
        byte[] version = new byte[4];
        ((Buffer) mData).position(4);
        mData.get(version);
        return version;
    }

    /**
     * Returns the vdex format version.
     *
     * @return The String object
     */
    public String getVersion() {
        byte[] version = getVersionBytes();
        StringBuilder version_str = new StringBuilder(4);
        for (int i = 0;
             i < version.length && version[i] != 0;
             i++) {
            version_str.append((char) version[i]);
        }
        return version_str.toString();
    }

    @Override
    public String toString() {
        return String.format(
                "VdexFileHeader{" +
                        "mData=%s, " +
                        "magic=\'%s\', " +
                        "version=\'%s\', " +
                        "sectionsNumber=%d}",
                Arrays.toString(mData.array()), getMagic(), getVersion(), getSectionsNumber());
    }

    /**
     * Returns the data of vdex file header.
     *
     * @return The array of byte
     */
    public byte[] getData() {
        return mData.array();
    }

    /**
     * Returns the number of sections in the vdex file.
     *
     * @return  The integer
     */
    public int getSectionsNumber() {
        // Absolute read at offset 8 in little-endian order, so the buffer position is left
        // unchanged.
        return mData.getInt(8);
    }

    /**
     * check the magic in the header is Standard magic.
     *
     * @return true if magic match with the standard magic
     */
    public boolean hasVdexMagic() {
        return Arrays.equals(VDEX_MAGIC, getMagicBytes());
    }

    /**
     * check the vdex format version in the header is support by source code.
     *
     * @return true if  the vdex format version match with the standard version
     */
    public boolean hasSupportedVersion() {
        return Arrays.equals(VERSION_BYTES, getVersionBytes());
    }
}
