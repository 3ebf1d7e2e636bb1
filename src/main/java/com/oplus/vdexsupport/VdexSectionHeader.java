package com.oplus.vdexsupport;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import vdex.VdexConstants;

/**
 * One section header of a vdex file; the four headers follow the file header.
 */
public class VdexSectionHeader implements Cloneable {

    // The struct has the Java equivalent format as below:
    // class VdexSectionHeader {
    //     {@link VdexConstants#BYTE_ORDER}
    //     uint32_t mSectionKind;    // the index of the kind, see VdexSectionKind
    //     uint32_t mSectionOffset;  // offset of the section from the start of the file
    //     uint32_t mSectionSize;    // size of the section in bytes
    // };

    /** Three 4-byte fields make 12 bytes. */
    public static final int VDEX_SECTION_HEADER_DATA_LENTH = 3 * Integer.BYTES;

    /** A vdex file of a supported version has one header for each kind, in kind order. */
    public static final int SECTIONS_NUMBER = 4;

    public enum VdexSectionKind {
        CHECKSUM_SECTION(0),
        DEX_FILE_SECTION(1),
        VERIFIER_DEPS_SECTION(2),
        TYPE_LOOKUP_TABLE_SECTION(3);

        private final int mIndex;

        VdexSectionKind(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

        /**
         * Returns the kind stored under index, or null for an unknown index.
         */
        public static VdexSectionKind fromIndex(int index) {
            for (VdexSectionKind kind : values()) {
                if (kind.mIndex == index) {
                    return kind;
                }
            }
            return null;
        }
    }

    public ByteBuffer mData;

    public VdexSectionHeader(@NonNull byte[] data) {
        if (data.length != VDEX_SECTION_HEADER_DATA_LENTH) {
            throw new IllegalArgumentException("Create VdexSectionHeader exception, Data lenth should be "
                    + VDEX_SECTION_HEADER_DATA_LENTH);
        }
        mData = ByteBuffer.wrap(data);
        mData.order(VdexConstants.BYTE_ORDER);
    }

    /**
     * Reads the four section headers that follow the file header in the stream.
     *
     * @throws IOException when the stream ends before all of them are read
     */
    public static VdexSectionHeader[] parseHeaders(@NonNull InputStream fileStream) throws IOException {
        VdexSectionHeader[] headers = new VdexSectionHeader[SECTIONS_NUMBER];
        for (int i = 0; i < SECTIONS_NUMBER; i++) {
            byte[] buf = new byte[VDEX_SECTION_HEADER_DATA_LENTH];
            int read = 0;
            while (read < buf.length) {
                int n = fileStream.read(buf, read, buf.length - read);
                if (n < 0) {
                    throw new IOException("Parse VdexSectionHeader[" + i + "] exception, read size["
                            + read + "] of [" + VDEX_SECTION_HEADER_DATA_LENTH + "]");
                }
                read += n;
            }
            headers[i] = new VdexSectionHeader(buf);
        }
        return headers;
    }

    /** The kind, or null when the stored index is not a known kind. */
    public VdexSectionKind getSectionKind() {
        return VdexSectionKind.fromIndex(mData.getInt(0));
    }

    public long getSectionOffset() {
        return mData.getInt(4) & 0xFFFFFFFFL;
    }

    public void setSectionOffset(int sectionOffset) {
        mData.putInt(4, sectionOffset);
    }

    public long getSectionSize() {
        return mData.getInt(8) & 0xFFFFFFFFL;
    }

    public void setSectionSize(int sectionSize) {
        mData.putInt(8, sectionSize);
    }

    /** The header's bytes as they are written to a file. */
    public byte[] getData() {
        return mData.array();
    }

    /** A copy with its own bytes, so setting the copy leaves this header unchanged. */
    @Override
    public VdexSectionHeader clone() throws CloneNotSupportedException {
        VdexSectionHeader copy = (VdexSectionHeader) super.clone();
        copy.mData = ByteBuffer.wrap(Arrays.copyOf(getData(), VDEX_SECTION_HEADER_DATA_LENTH));
        copy.mData.order(VdexConstants.BYTE_ORDER);
        return copy;
    }

    @Override
    public String toString() {
        return String.format("VdexSectionHeader{sectionKind=%s, sectionOffset=%d, sectionSize=%d}",
                getSectionKind(), getSectionOffset(), getSectionSize());
    }
}
