/*
 * Collects statistics on the sending side and forwards most of them to the peer as string command
 * messages through session2. Plugin timings follow a prepare-then-end pattern, and pluginEnd sends
 * each finished timing as command 1011. pluginEnd also starts a second timer in pendingTimeCosts,
 * which pluginMessage closes for plugin ID "16" and sends as 1012. Incoming command 19 triggers
 * the transfer-start command 1041, while incoming command 2 and outgoing command 13 trigger the
 * transfer-end command 1032. Exceptions go out as 1033 together with the free storage.
 */
package melsaren.statistics;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.MessageFactory;
import com.oplus.melsaren.statistics.PerformanceStatisticsManager;
import com.oplus.melsaren.utils.StatisticsUtils;

import app.backup.util.StatisticsHelper;
import app.backup.util.StorageSizeUtils;

import app.filter.AbstractSender;
import app.filter.FilterChain;

import app.log.Logger;

import app.receive.AbstractMelsaRenUIFilter;

import melsaren.send.BaseSendProcessor;

import transfer.TransferCallback;

import java.util.HashMap;
import java.util.Map;

public class OldPhoneStatisticsFilter extends AbstractMelsaRenUIFilter {

    /**
     * Separate from the inherited session field. Every statistics command in this class is sent
     * through it, so it must be set before any send.
     */
    public BaseSendProcessor session2;

    /**
     * Keyed by plugin unique ID. The start is set in pluginPrepared and read in pluginEnd.
     */
    public HashMap<String, StatisticsUtils.TimeCost> timeCosts = new HashMap<>();
    /**
     * Keyed by plugin unique ID. Holds the pluginEnd time that pluginMessage measures against.
     */
    public HashMap<String, StatisticsUtils.TimeCost> pendingTimeCosts = new HashMap<>();

    /**
     * Milliseconds since the epoch of the last transfer-start send. It stays 0 until
     * sendTransferStart runs.
     */
    public long transferStartTime = 0;

    /**
     * Sends 1041 before taking the time, so the recorded start falls just after the send.
     */
    public final void sendTransferStart() {
        CommandMessage cm = MessageFactory.INSTANCE.createStringCommand(1041, "");
        session2.sendMessage(cm);
        transferStartTime = System.currentTimeMillis();
    }

    public final void sendTransferEnd() {
        long elapsedTime = System.currentTimeMillis() - transferStartTime;
        // Whole seconds, truncated, so 65900 ms becomes "65s".
        String time = "" + (elapsedTime / 1000) + "s";
        CommandMessage cm = MessageFactory.INSTANCE.createStringCommand(1032, time);
        session2.sendMessage(cm);
    }

    /**
     * A null timeCost sends nothing. Otherwise it is serialized to JSON and sent as command 1011.
     */
    public final void sendCostInfo(StatisticsUtils.TimeCost timeCost) {
        if (timeCost != null) {
            String info = StatisticsUtils.toJson(timeCost);
            CommandMessage cm = MessageFactory.INSTANCE.createStringCommand(1011, info);
            session2.sendMessage(cm);
        }
    }

    /**
     * A null costResult sends nothing. Otherwise its JSON goes out as command 1012.
     */
    public final void sendCostResult(StatisticsUtils.TimeCost costResult) {
        if (costResult != null) {
            String result = StatisticsUtils.toJson(costResult);
            CommandMessage cm = MessageFactory.INSTANCE.createStringCommand(1012, result);
            session2.sendMessage(cm);
        }
    }

    public OldPhoneStatisticsFilter(TransferCallback transferCallback, BaseSendProcessor session) {
        super(transferCallback);
        this.session2 = session;
    }

    @Override
    public void connectionStateChanged(FilterChain.FilterDispatcher filterDispatcher, int type, Map<String, Object> extra, Context context) throws Exception {
        super.connectionStateChanged(filterDispatcher, type, extra, context);
        // The application context is used for the event recording below.
        context = context.getApplicationContext();

        if ((type == 3) && (extra != null) && !extra.isEmpty()) {
            Object value = extra.get("exception_id");
            if ((value != null)  && (value instanceof Integer)) {
                int exceptionId = (Integer) value;
                // Only exception ids -1, -2 and -3 are recorded, with the id as a string
                // parameter. Others, such as -4, are ignored here.
                if ((exceptionId == -3) || (exceptionId == -1)
                    || (exceptionId == -2)) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("exception_id", String.valueOf(exceptionId));
                    StatisticsHelper.recordEventWithParams(context, "change_over_old_phone_session_err", params);
                }
            }
        }
    }

    @Override
    public void pluginPrepared(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        super.pluginPrepared(filterDispatcher, plugin, bundle, context);
        String uniqueId = plugin.getUniqueID();
        StatisticsUtils.TimeCost cost = this.timeCosts.get(uniqueId);
        if (cost == null) {
            cost = new StatisticsUtils.TimeCost();
            cost.setType(uniqueId);
            this.timeCosts.put(uniqueId, cost);
        }
        // Preparing the same plugin again reuses its TimeCost and restarts the clock.
        cost.setStart(System.currentTimeMillis());

        // Code 3 marks the start, and pluginEnd reports the same plugin with code 4.
        PerformanceStatisticsManager.addPluginEvent(new LoadError(plugin.getUniqueID(), 3));
    }

    @Override
    public void pluginEnd(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        super.pluginEnd(filterDispatcher, plugin, bundle, context);
        String uniqueId = plugin.getUniqueID();
        StatisticsUtils.TimeCost costInfo = this.timeCosts.get(uniqueId);
        if (costInfo != null) {
            long start = costInfo.getStart();
            long end = System.currentTimeMillis();
            long time = end - start;
            costInfo.setCost(time);
            // The bundle must be non-null here. Missing counts default to 0, and 0 of 0 counts as
            // success.
            int maxCnt = bundle.getInt("max_count", 0);
            int completedCnt = bundle.getInt("completed_count", 0);
            int result = ProgressHelper.getBRResult(bundle, 0);
            boolean success = completedCnt == maxCnt;
            costInfo.setComplete(completedCnt);
            costInfo.setResult(success ? 1 : 0);
            costInfo.setTotal(maxCnt);
            PerformanceStatisticsManager.addPluginEvent(new LoadError(plugin.getUniqueID(), 4,
                    result, completedCnt, maxCnt, (int) time, ""));
            // The filled TimeCost goes to the peer as command 1011 and stays in timeCosts.
            sendCostInfo(costInfo);
        }

        // Remember when the plugin ended so the follow-up message can report the elapsed time.
        StatisticsUtils.TimeCost costResult = pendingTimeCosts.get(uniqueId);
        // Runs even without a matching pluginPrepared, so every ended plugin gets an entry, though
        // pluginMessage reads only ID "16".
        long time1 = System.currentTimeMillis();
        if (costResult == null) {
            costResult = new StatisticsUtils.TimeCost();
            costResult.setStart(time1);
            pendingTimeCosts.put(uniqueId, costResult);
        } else {
            costResult.setStart(time1);
        }
    }

    @Override
    public void commandSent(FilterChain.FilterDispatcher filterDispatcher, CommandMessage commandMessage, Context context) throws Exception {
        if (commandMessage != null) {
            // Outgoing command 13 closes the transfer timing by sending 1032.
            if (commandMessage.getCommand() == 13) {
                Logger.verbose("OldPhoneStatisticsFilter", "commandSent, CommandMessage.TRANSMISSION_COMPLETED is sent");
                sendTransferEnd();
            }

            // A null message also skips the superclass call.
            super.commandSent(filterDispatcher, commandMessage, context);
        }
    }

    @Override
    public void pluginCreated(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        super.pluginCreated(filterDispatcher, plugin, bundle, context);

    }

    @Override
    public void pluginMessage(FilterChain.FilterDispatcher dispatcher, PluginInfo plugin, CommandMessage cmi, Context context) throws Exception {
        // The message goes straight to the dispatcher rather than through the superclass, and the
        // timing is measured afterwards.
        dispatcher.pluginMessage(plugin, cmi, context);
        String uid = plugin.getUniqueID();
        long costTime = 0;
        // Only plugin ID "16" is timed, from its last pluginEnd. An end at 20000 and a message at
        // 23000 give 3000.
        if (String.valueOf(16).equals(plugin.getUniqueID())) {
            long startTime = 0;
            StatisticsUtils.TimeCost costResult = pendingTimeCosts.get(uid);
            if (costResult != null) {
                startTime = costResult.getStart();
                long endTime = System.currentTimeMillis();
                costTime = endTime - startTime;
                // no start recorded: report zero
                if (0 == startTime) {
                    costTime = 0;
                }
                // The same TimeCost is reused, so each later message is measured from the same
                // pluginEnd time until that plugin ends again.
                costResult.setType(uid);
                costResult.setCost(costTime);
                sendCostResult(costResult);
            }
        }
    }

    @Override
    public void pluginItemEnd(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        super.pluginItemEnd(filterDispatcher, plugin, bundle, context);

    }

    @Override
    public void allEnd(FilterChain.FilterDispatcher filterDispatcher, Bundle bundle, Context context) throws Exception {
        super.allEnd(filterDispatcher, bundle, context);
        // Calls allEnd on the dispatcher in addition to the superclass.
        filterDispatcher.allEnd(bundle, context);
    }

    @Override
    public void pluginEvent(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        super.pluginEvent(filterDispatcher, plugin, bundle, context);
    }

    @Override
    public void messageReceived(FilterChain.FilterDispatcher filterDispatcher, AbstractSender sender, Context context) throws Exception {
        // Unlike the receiving side, the superclass handles the message before any statistics run.
        super.messageReceived(filterDispatcher, sender, context);
        if (sender instanceof CommandMessage) {
            context = context.getApplicationContext();
            switch (((CommandMessage) sender).getCommand()) {
                // Incoming 19 starts transfer timing. Incoming 2 records an event and sends the
                // elapsed time.
                case 19:
                    sendTransferStart();
                    break;
                case 2:
                    StatisticsHelper.recordEvent(context, "change_over_old_phone_got_restore_end_cmd");
                    sendTransferEnd();
                    break;
            }
        }
    }

    @Override
    public void exceptionCaught(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context, Throwable throwable) throws Exception {
        super.exceptionCaught(filterDispatcher, plugin, bundle, context, throwable);
        // The free space is divided by 1024 × 1024 and joined to the message, as in "512-disk
        // full". The throwable must be non-null.
        long reserveSize = StorageSizeUtils.getSdCardAvailableSize() / (1024 * 1024);
        String info = "" + reserveSize + "-" + throwable.getMessage();
        CommandMessage cm = MessageFactory.INSTANCE.createStringCommand(1033, info);
        session2.sendMessage(cm);
        // Key op 216 and saveKey run only when a plugin is known, while the 1033 command above is
        // sent either way.
        if (plugin != null) {
            StatisticsUtils.OpFlow opFlow = new StatisticsUtils.OpFlow(216).setIsKeyOp(true).setContent(plugin.getUniqueID());
            StatisticsUtils.addOp(opFlow);
            StatisticsUtils.saveKey(context);
        }
    }

    @Override
    public String getFilterName() {
        return "OldPhoneStatisticsFilter";
    }
}
