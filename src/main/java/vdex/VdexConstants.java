/*
 * Holds shared vdex settings: little-endian order for header fields and the only accepted version
 * string.
 */
package vdex;

import java.nio.ByteOrder;

public final class VdexConstants {

    public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public static final String[] SUPPORTED_VERSIONS = {
        "027",
    };

}
