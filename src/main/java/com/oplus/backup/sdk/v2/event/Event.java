package com.oplus.backup.sdk.v2.event;

import android.content.Intent;

/**
 * A message the host sends one running plugin (by its unique ID); it travels to the plugin's
 * service as an intent and is rebuilt there by {@link EventFactory}.
 */
public class Event {
    public static final String RECEIVE_PLUGIN_ID = "event_receive_plugin_id";

    protected Intent mIntent;

    public Event(Intent intent) {
        this.mIntent = intent;
    }

    public Intent getEventIntent() {
        return mIntent;
    }

    public String getReceivePluginID() {
        return mIntent == null ? null : mIntent.getStringExtra(RECEIVE_PLUGIN_ID);
    }

    public void setReceivePluginID(String pluginId) {
        if (mIntent != null) {
            mIntent.putExtra(RECEIVE_PLUGIN_ID, pluginId);
        }
    }

    @Override
    public String toString() {
        return "Event, " + mIntent;
    }
}
