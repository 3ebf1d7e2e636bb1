/*
 * Reads cloud status values from a content provider at a fixed URI. queryStatus and queryAllStatus
 * build a request and pass it to callProvider. callProvider first checks that the cloud service
 * package is installed as a system app, then acquires an unstable provider client, invokes the
 * named method, and closes any client it acquired in a finally block. A failed call yields -1 for
 * a single status or null for a bundle.
 */
package app.cloud2;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class CloudStatusHelper {
    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        Bundle result = null;
        if (context == null || !DeviceUtil.isCloudServiceLegal(context)) {
            return null;
        }
        ContentProviderClient providerClient = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                CloudLog.logError("CloudStatusHelper", "doRemoteCall error by contentResolver null");
                return null;
            }
            // An unstable client means a crash in the provider's process does not bring this
            // process down. Such failures arrive as exceptions, which the catch below handles.
            providerClient = contentResolver.acquireUnstableContentProviderClient(uri);
            if (providerClient == null) {
                CloudLog.logError("CloudStatusHelper", "doRemoteCall error by ContentProviderClient null");
            } else {
                result = providerClient.call(method, arg, extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CloudLog.logError("CloudStatusHelper", "doRemoteCall error : " + e.getMessage());
            result = null;
        } finally {
            if (providerClient != null) {
                // close() is available only from API 24, so older releases free the client with
                // release().
                if (Build.VERSION.SDK_INT >= 24) {
                    providerClient.close();
                } else {
                    providerClient.release();
                }
            }
        }
        return result;
    }

    public static int getStatus(Context context, String module, String key) {
        if (context == null || !DeviceUtil.isCloudServiceLegal(context)) {
            return -1;
        }
        return queryStatus(context, module, key, false);

    }

    public static int queryStatus(Context context, String module, String key, boolean fromServer) {
        if (context == null || TextUtils.isEmpty(key) || !DeviceUtil.isCloudServiceLegal(context)) {
            CloudLog.logError("CloudStatusHelper", "query context null or key null");
            return -1;
        }
        Uri uri = Uri.parse("content://ocloudstatus/cloud_status");
        if (uri == null) {
            return -1;
        }
        Bundle bundle = new Bundle();

        // The module is left out for the login and space state keys. For every other key it is
        // sent, even when it is null.
        if (!(key.equals("key_login_state") || key.equals("key_space_state"))) {
            bundle.putString("module", module);
        }

        bundle.putString("key", key);
        bundle.putBoolean("fromServer", fromServer);
        Bundle res = callProvider(context, uri, "get_cloud_status", null, bundle);
        int value = -1;
        if (res != null) {
            // The value is read under the same key that was requested. A non-null reply without
            // that key gives 0 from getInt, not -1.
            value = res.getInt(key);
        }
        CloudLog.logDebug("CloudStatusHelper", "query  key: " + key + " value : " + value);
        return value;
    }

    public static Bundle queryAllStatus(Context context) {
        if (context == null) {
            CloudLog.logError("CloudStatusHelper", "query context null or key null");
            return null;
        }
        Uri uri = Uri.parse("content://ocloudstatus/cloud_status");
        if (uri == null) {
            return null;
        }
        // Passes query_all_status as the arg with no extras. The legality check is left to
        // callProvider, which returns null when the check fails.
        return callProvider(context, uri, "get_cloud_status", "query_all_status", null);
    }

}
