// Stand-in for the vendor statistics SDK's tracking configuration (b() opens its builder, f()
// builds it, as the caller names them). Statistics go to the vendor's servers, so nothing is set.
package com.oplus.statistics;

public final class OTrackConfig {
    private OTrackConfig() {
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        public OTrackConfig f() {
            return new OTrackConfig();
        }
    }
}
