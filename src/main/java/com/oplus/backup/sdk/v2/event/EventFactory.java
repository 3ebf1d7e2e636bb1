/*
 * Turns an incoming Intent into a typed event by matching its action string; each event class then
 * reads its data back from that same Intent.
 */
package com.oplus.backup.sdk.v2.event;

import android.content.Intent;

public class EventFactory {
    public static Event createEvent(Intent intent) {
        String action = intent.getAction();
        if ("event_message_received".equals(action)) {
            return new MessageReceivedEvent(intent);
        } else if ("event_message_sent".equals(action)) {
            return new MessageSentEvent(intent);
        } else if ("event_restore_cmd_sent".equals(action)) {
            return new RestoreCmdSentEvent(intent);
        } else {
            // A null or unrecognised action yields null, so callers must check the result.
            return null;
        }
    }
}
