// Stand-in for the cloud backup SDK's support check (not published): the SDK serves the cloud
// app only on Android versions whose binder callbacks (RemoteCallbackList.onCallbackDied with a
// cookie) it relies on, i.e. Android 6.0 and later.
package support;

import android.content.Context;
import android.os.Build;

public final class SupportChecker {
    private SupportChecker() {
    }

    public static boolean isSupported(Context context) {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
