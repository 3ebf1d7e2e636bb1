// Stand-in for the vendor statistics SDK's agent: it keeps the application context and the
// configuration it was started with; the statistics host itself is not here, so nothing is sent.
package trackagent;

import android.content.Context;

import com.oplus.statistics.OTrackConfig;

public final class TrackAgent {
    private static Context appContext;
    private static OTrackConfig config;

    private TrackAgent() {
    }

    public static synchronized void init(Context context, OTrackConfig trackConfig) {
        appContext = context.getApplicationContext();
        config = trackConfig;
    }
}
