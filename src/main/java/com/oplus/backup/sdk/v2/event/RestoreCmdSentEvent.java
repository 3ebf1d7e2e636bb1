/*
 * Records the remote plugin a restore command went to, storing its ID as a "plugin_id" extra on an
 * Intent whose action EventFactory maps back here.
 */
package com.oplus.backup.sdk.v2.event;

import android.content.Intent;

public class RestoreCmdSentEvent extends Event {

    private static final String TAG = "RestoreCmdSentEvent";
    private static final String PLUGIN_ID = "plugin_id";

    public RestoreCmdSentEvent(Intent intent) {
        super(intent);
    }

    public RestoreCmdSentEvent(String remotePluginId) {
        // Passes null up, then builds mIntent itself and also hands the same ID to
        // setReceivePluginID.
        super(null);
        mIntent = new Intent("event_restore_cmd_sent");
        mIntent.putExtra(PLUGIN_ID, remotePluginId);
        setReceivePluginID(remotePluginId);
    }

    public String getRestoreCmdSentPluginID() {
        // Null when built from an Intent without this extra.
        return mIntent.getStringExtra(PLUGIN_ID);
    }

    @Override
    public String toString() {
        return "RestoreCmdSentEvent, " + getRestoreCmdSentPluginID();
    }
}
