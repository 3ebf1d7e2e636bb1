package melsaren.statistics;

import com.oplus.backup.sdk.v2.event.MessageReceivedEvent;
import com.oplus.melsaren.msg.CommandMessage;

import app.log.Logger;
import app.restore2.ActionCommand;
import melsaren.send.BaseSendProcessor;

/**
 * A message of the old phone's reports (transfer times, failures, sizes, the user's stop, the
 * third-party settings) that the new phone hands on to its running plugins as an event.
 */
public class PerformanceStatisticsCommand implements ActionCommand {
    private final CommandMessage message;

    public PerformanceStatisticsCommand(CommandMessage message) {
        this.message = message;
    }

    @Override
    public void perform(BaseSendProcessor processor) {
        Logger.d("PerformanceStatisticsCommand", "perform " + message.getCommand());
        processor.sendEvent(new MessageReceivedEvent(message));
    }
}
