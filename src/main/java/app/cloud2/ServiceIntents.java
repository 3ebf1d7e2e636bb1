/*
 * Wraps a service intent in an explicit intent addressed to the one service that resolves it. The
 * original intent travels inside as an immutable PendingIntent extra. Null is returned when either
 * argument is null, or when the intent resolves to zero or several services.
 */
package app.cloud2;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

public class ServiceIntents {

    public static String extraKey = "NESTED_INSTANT_EXTRA";

    public static Intent createNestedInstantIntent(Context context,Intent intent) {
        if (intent != null && context != null) {
            PackageManager pkgMgr = context.getPackageManager();
            List<ResolveInfo> resolveInfos = pkgMgr.queryIntentServices(intent,0);
            // Exactly one match is required, so the wrapper's component points at a single
            // service.
            if (resolveInfos != null && resolveInfos.size() == 1) {
                ServiceInfo serviceInfo = resolveInfos.get(0).serviceInfo;
                String packageName = serviceInfo.packageName;
                String className = serviceInfo.name;
                ComponentName component = new ComponentName(packageName, className);
                // FLAG_IMMUTABLE stops the holder from changing the intent. FLAG_UPDATE_CURRENT
                // refreshes the extras of an existing matching PendingIntent with request code 0.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent pending = PendingIntent.getService(context, 0, intent, flags);
                Intent wrapper = new Intent();
                // Receivers have to read the PendingIntent back under this same extraKey name.
                wrapper.putExtra(extraKey, pending);
                wrapper.setComponent(component);
                return wrapper;
            }

        }
        return null;
    }
}
