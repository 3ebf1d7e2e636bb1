// Stand-in for the vendor background-freeze manager: it keeps the set of reasons an app asked to
// stay running and answers the connection at once.
package com.oplus.app;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class OplusHansFreezeManager {
    private static final OplusHansFreezeManager INSTANCE = new OplusHansFreezeManager();
    private final Set<String> keepAliveReasons = new HashSet<>();

    public static OplusHansFreezeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void keepBackgroundRunning(Context context, String reason, boolean keepAlive,
            IOplusProtectConnection connection) {
        String key = context.getPackageName() + "/" + reason;
        if (keepAlive) {
            keepAliveReasons.add(key);
        } else {
            keepAliveReasons.remove(key);
        }
        if (connection != null) {
            connection.onSuccess();
        }
    }
}
