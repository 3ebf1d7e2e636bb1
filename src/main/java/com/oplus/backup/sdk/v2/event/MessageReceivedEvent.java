/*
 * Carries a received CommandMessage inside an Intent whose action EventFactory maps back to this
 * class, so the event can be built from either form.
 */
package com.oplus.backup.sdk.v2.event;

import android.content.Intent;

import com.oplus.melsaren.msg.CommandMessage;

public class MessageReceivedEvent extends Event {

    private static final String TAG = "MessageReceivedEvent";

    public MessageReceivedEvent(Intent intent) {
        super(intent);
    }

    public MessageReceivedEvent(CommandMessage commandMessage) {
        // Passes null up, then builds mIntent here so its action and extra match what EventFactory
        // and getCommandMessage expect.
        super(null);
        mIntent = new Intent("event_message_received");
        mIntent.putExtra("command_message", commandMessage);
    }

    public CommandMessage getCommandMessage() {
        // Null when the Intent lacks the extra.
        return mIntent.getParcelableExtra("command_message");
    }

    @Override
    public String toString() {
        return "MessageReceivedEvent, " + getCommandMessage();
    }
}
