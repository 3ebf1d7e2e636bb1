/*
 * Lets the backup host pick which of the offered plugin configurations this service runs, by
 * returning the first one whose unique ID is "1".
 */
package com.ixlalor.plugins.contacts;

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.component.BRPluginService;

import app.log.Logger;

public class ContactsBRService extends BRPluginService {
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] plugins, int bizType) {
        if (plugins != null && plugins.length > 0) {
            int length = plugins.length;
            for (int i = 0; i < length; i++) {
                Logger.d(TAG, plugins[i].getUniqueID());
                // A null or empty array, or no ID equal to "1", returns null; later matches after
                // the first are ignored.
                if ("1".equals(plugins[i].getUniqueID())) {
                    return plugins[i];
                }
            }
        }

        return null;
    }

    private static final String TAG = "ContactsBRService";
}
