/*
 * Records transfer statistics on the receiving side as UI filter events pass through. Connection
 * changes, plugin start and end, item progress and incoming commands become StatisticsUtils
 * op-flow entries, timing records and PerformanceStatisticsManager plugin events. Per-plugin
 * TimeCost objects live in timeCosts, keyed by unique ID: pluginPrepared sets the start and
 * pluginEnd computes the cost, so pluginEnd without an earlier pluginPrepared for that ID records
 * no timing. Each event handler except messageReceived calls the superclass first.
 */
package melsaren.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.melsaren.connect.WifiAp;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.statistics.PerformanceStatisticsManager;
import com.oplus.melsaren.utils.StatisticsUtils;

import app.backup.util.StorageSizeUtils;

import app.filter.AbstractSender;
import app.filter.FilterChain;

import app.log.Logger;

import app.receive.AbstractMelsaRenUIFilter;

import melsaren.send.BaseSendProcessor;

import transfer.TransferCallback;

import java.util.HashMap;
import java.util.Map;

public class NewPhoneStatisticsFilter extends AbstractMelsaRenUIFilter {

    /**
     * Keyed by plugin unique ID. Entries are reused when the same plugin runs again and are not
     * removed by this class.
     */
    public final HashMap<String, StatisticsUtils.TimeCost> timeCosts = new HashMap<>();

    public NewPhoneStatisticsFilter(BaseSendProcessor baseSendProcessor, TransferCallback transferCallback) {
        super(transferCallback);
        // The processor goes into the inherited session field rather than into one declared here.
        this.session = baseSendProcessor;
    }

    /**
     * Returns the value for key, or 0 when the key is absent or mapped to null, so a category
     * missing from the map is reported as zero.
     */
    public final int getCountOrZero(HashMap<Integer, Integer> hashMap, int key) {
        if (hashMap.get(key) != null) {
            return hashMap.get(key);
        }
        return 0;
    }

    @Override
    public void connectionStateChanged(FilterChain.FilterDispatcher filterDispatcher, int type, Map<String, Object> extra, Context context) throws Exception {
        super.connectionStateChanged(filterDispatcher, type, extra, context);
        Logger.info("NewPhoneStatisticsFilter", "--connectionStateChanged-- state: " + type);

        // State 1 records "5G" or "2.4G" as the channel, depending on the WifiAp instance, adds
        // key op 232, and returns early.
        if (type == 1) {
            StatisticsUtils.setChannel(WifiAp.getInstance().is5GApType() ? "5G" : "2.4G");
            StatisticsUtils.OpFlow opFlow = new StatisticsUtils.OpFlow(232).setIsKeyOp(true);
            StatisticsUtils.addOp(opFlow);
            return;
        }
        // State 3 with exception_id -4 adds key op 226. Other ids, or a missing or empty extra
        // map, add nothing.
        if ((type == 3) && (extra != null) && !extra.isEmpty()) {
            Object value = extra.get("exception_id");
            if ((value != null) && (value instanceof Integer) && ((Integer) value == -4)) {
                StatisticsUtils.OpFlow opFlow = new StatisticsUtils.OpFlow(226).setIsKeyOp(true);
                StatisticsUtils.addOp(opFlow);
            }
        }
    }

    @Override
    public void pluginPrepared(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        super.pluginPrepared(filterDispatcher, plugin, bundle, context);
        Logger.debug("NewPhoneStatisticsFilter", "--pluginPrepared-- plugin: " + plugin + ", bundle: " + bundle);
        // An existing TimeCost for this plugin is reused and only its start is reset, so a plugin
        // prepared twice is measured from the later preparation.
        String pluginId = plugin.getUniqueID();
        StatisticsUtils.TimeCost timeCost = this.timeCosts.get(pluginId);
        if (timeCost == null) {
            timeCost = new StatisticsUtils.TimeCost();
            timeCost.setType(pluginId);
            this.timeCosts.put(pluginId, timeCost);
        }
        timeCost.setStart(System.currentTimeMillis());
        StatisticsUtils.addOp(new StatisticsUtils.OpFlow(261).setTag("NewPhoneStatisticsFilter onStart"));
        // Reports the start with code 5, and pluginEnd reports the same plugin ID with code 6 plus
        // its counts and cost.
        PerformanceStatisticsManager.addPluginEvent(new LoadError(plugin.getUniqueID(), 5));
    }

    @Override
    public void pluginEnd(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        super.pluginEnd(filterDispatcher, plugin, bundle, context);
        int max;
        int complete;
        int brResult;
        Logger.debug("NewPhoneStatisticsFilter", "--pluginEnd-- plugin: " + plugin + ", bundle: " + bundle);
        String pluginId = plugin.getUniqueID();
        StatisticsUtils.TimeCost timeCost = this.timeCosts.get(pluginId);
        // Without a matching pluginPrepared, no timing or plugin event is recorded, but op 262 is
        // still added below.
        if (timeCost != null) {
            long start = timeCost.getStart();
            // The cost is wall-clock milliseconds since the last pluginPrepared, so a start of
            // 10000 and a current time of 12500 give 2500.
            long cost = System.currentTimeMillis() - start;
            timeCost.setCost(cost);
            timeCost.setOp(122);
            int i = 0;
            // A null bundle yields max and complete of 0, which counts as a full result below.
            if (bundle != null) {
                max = bundle.getInt("max_count", 0);
            } else {
                max = 0;
            }
            if (bundle != null) {
                complete = bundle.getInt("completed_count", 0);
            } else {
                complete = 0;
            }
            brResult = ProgressHelper.getBRResult(bundle, 0);

            timeCost.setComplete(complete);
            timeCost.setTotal(max);
            // The result is 1 only when completed equals total, so 8 of 10 gives 0 while 0 of 0
            // gives 1.
            if (complete == max) {
                i = 1;
            }
            timeCost.setResult(i);
            // Code 6 pairs with the code 5 event from pluginPrepared and carries the BR result,
            // the counts and the cost in milliseconds, cast to int.
            PerformanceStatisticsManager.addPluginEvent(new LoadError(plugin.getUniqueID(), 6, brResult, complete, max, (int) cost, ""));
            StatisticsUtils.addInfo(timeCost);
        }

        // Concatenating with "" turns a null ID into the text "null" instead of throwing.
        StatisticsUtils.OpFlow opFlow = new StatisticsUtils.OpFlow(262).setContent("" + pluginId).setTag("NewPhoneStatisticsFilter onEnd");
        StatisticsUtils.addOp(opFlow);
    }

    @Override
    public void commandSent(FilterChain.FilterDispatcher filterDispatcher, CommandMessage commandMessage, Context context) throws Exception {
        super.commandSent(filterDispatcher, commandMessage, context);

        // Only command 2 adds op 260, and every other command just passes through the superclass.
        if (commandMessage.getCommand() == 2) {

            StatisticsUtils.OpFlow opFlow = new StatisticsUtils.OpFlow(260);
            StatisticsUtils.addOp(opFlow);
        }
    }

    @Override
    public void pluginCreated(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        super.pluginCreated(filterDispatcher, plugin, bundle, context);
        Logger.debug("NewPhoneStatisticsFilter", "--pluginCreated-- plugin: " + plugin + ", bundle: " + bundle);
    }

    @Override
    public void itemStart(FilterChain.FilterDispatcher filterDispatcher, Bundle bundle, Context context) throws Exception {
        super.itemStart(filterDispatcher, bundle, context);
        // The bundle must be non-null here. Missing counts default to 0.
        String packageName = bundle.getString("package_name");
        int maxnum = bundle.getInt("max_count", 0);
        int completecount = bundle.getInt("completed_count", 0);
        // Reported under plugin ID "16" with code 5, result 1, zero cost and the app label looked
        // up for the package.
        PerformanceStatisticsManager.addPluginEvent(new LoadError(String.valueOf(16), 5, 1, completecount, maxnum, 0, PerformanceStatisticsManager.getAppLabel(packageName)));
    }

    @Override
    public void pluginItemEnd(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        super.pluginItemEnd(filterDispatcher, plugin, bundle, context);
        // Only app data items (id 16) sent from a MelsaRen config are reported.
        if (String.valueOf(16).equals(plugin.getUniqueID())) {
            Bundle config = bundle.getBundle("config");
            if ((config != null) && "MelsaRen".equals(config.getString("source"))) {
                String packageName = bundle.getString("package_name");
                // Unlike itemStart, these reads use Bundle's default of 0, and the cost comes from
                // the bundle's time_cost instead of being measured here.
                int maxnum = bundle.getInt("max_count");
                int completecount = bundle.getInt("completed_count");
                int result = bundle.getInt("br_result");
                int costTime = bundle.getInt("time_cost");
                PerformanceStatisticsManager.addPluginEvent(new LoadError(String.valueOf(16), 6, result, completecount, maxnum, costTime, PerformanceStatisticsManager.getAppLabel(packageName)));
            }
        }
    }

    @Override
    public void allEnd(FilterChain.FilterDispatcher filterDispatcher, Bundle bundle, Context context) throws Exception {
        super.allEnd(filterDispatcher, bundle, context);
        Logger.info("NewPhoneStatisticsFilter", "--allEnd--");
    }

    @Override
    public void messageReceived(FilterChain.FilterDispatcher filterDispatcher, AbstractSender sender, Context context) throws Exception {
        // Statistics are recorded before the superclass sees the message, so they are already
        // stored even if the superclass call throws.
        if ((sender instanceof CommandMessage)) {
            CommandMessage cm = (CommandMessage) sender;
            switch (cm.getCommand()) {
                // Command 1 adds op 263.
                case 1:
                    StatisticsUtils.OpFlow opFlow = new StatisticsUtils.OpFlow(263).setTag("NewPhoneStatisticsFilter NEW_PHONE_GOT_RESTORE_CMD");
                    StatisticsUtils.addOp(opFlow);
                    break;
                // Command 1031 passes its argument string unparsed to setTotalSelectedSize.
                case 1031: {
                    String async = cm.getArgsString();
                    StatisticsUtils.setTotalSelectedSize(async);
                }
                break;
                // Command 1013 adds key op 245, stamps the transfer start time and stores the
                // argument string as the selected-data info.
                case 1013: {
                    StatisticsUtils.OpFlow opFlow1 = new StatisticsUtils.OpFlow(245).setIsKeyOp(true).setTag("NewPhoneStatisticsFilter StartMelsaRen");
                    StatisticsUtils.addOp(opFlow1);
                    StatisticsUtils.setTransferStartTime(System.currentTimeMillis());
                    StatisticsUtils.setSelectedDataInfo(cm.getArgsString());
                }
                break;
                // Command 10 carries a JSON object of category code to count in its first
                // argument, such as {"1":5,"2":0}, so getArgs must hold at least one element.
                case 10: {
                    String countInfo = cm.getArgs()[0];
                    if (countInfo != null) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic types, so keys and values come back as
                        // Integers rather than as strings and doubles.
                        HashMap<Integer, Integer> countMap = gson.fromJson(countInfo, new TypeToken<HashMap<Integer, Integer>>() {
                        }.getType());
                        Logger.info("NewPhoneStatisticsFilter", "countMap: " + countMap);
                        // Categories absent from the map are recorded as 0, so each of the eleven
                        // codes gets an addCountInfo call every time.
                        int contactCount = getCountOrZero(countMap, 1);
                        int smsCount = getCountOrZero(countMap, 2);
                        int callLogCount = getCountOrZero(countMap, 4);
                        int notesCount = getCountOrZero(countMap, 8);
                        int dataAppCount = getCountOrZero(countMap, 16);
                        int bigdataAppAndDataCount = getCountOrZero(countMap, 272);
                        int appCount = getCountOrZero(countMap, 32);
                        int appAndDataCount = getCountOrZero(countMap, 96);
                        int deepCleanAppCount = getCountOrZero(countMap, 64);
                        int multiAppCount = getCountOrZero(countMap, 128);
                        int nfcCount = getCountOrZero(countMap, 900);
                        StatisticsUtils.addCountInfo(1, contactCount);
                        StatisticsUtils.addCountInfo(2, smsCount);
                        StatisticsUtils.addCountInfo(4, callLogCount);
                        StatisticsUtils.addCountInfo(8, notesCount);
                        StatisticsUtils.addCountInfo(16, dataAppCount);
                        StatisticsUtils.addCountInfo(272, bigdataAppAndDataCount);
                        StatisticsUtils.addCountInfo(32, appCount);
                        StatisticsUtils.addCountInfo(96, appAndDataCount);
                        StatisticsUtils.addCountInfo(64, deepCleanAppCount);
                        StatisticsUtils.addCountInfo(128, multiAppCount);
                        StatisticsUtils.addCountInfo(900, nfcCount);
                    }
                }
                break;
                // Command 1043 carries a connect time cost in its first argument. "1500" records
                // 1500, and no arguments records 0.
                case 1043: {
                    long comPackageSpendTime = 0L;
                    String[] spendTime = cm.getArgs();
                    try {
                        if ((spendTime != null) && (spendTime.length > 0)) {
                            comPackageSpendTime = Long.parseLong(spendTime[0]);
                        }
                        // Reached only when parsing succeeds. A non-numeric value is logged, and
                        // no connect time is stored.
                        StatisticsUtils.setConnectTimeCost(comPackageSpendTime);
                    } catch (NumberFormatException exception) {
                        Logger.info("NewPhoneStatisticsFilter", "parse time cost exception:" + cm);
                    }
                }
                break;
            }
        }
        super.messageReceived(filterDispatcher, sender, context);
    }

    @Override
    public void exceptionCaught(FilterChain.FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle bundle, Context context, Throwable throwable) throws Exception {
        super.exceptionCaught(filterDispatcher, plugin, bundle, context, throwable);
        Logger.warn("NewPhoneStatisticsFilter", "--exceptionCaught-- plugin: " + plugin + ", bundle: " + bundle + throwable);
        // The available size is divided by 1048576 (1024 × 1024) and joined to the exception
        // message with a dash. A null throwable leaves the message part empty, for example "512-".
        long sdReserveSize = StorageSizeUtils.getSdCardAvailableSize() / 1048576;
        StatisticsUtils.OpFlow opFlow = new StatisticsUtils.OpFlow(222).setIsKeyOp(true).setContent(sdReserveSize + "-" + ((throwable != null) ? throwable.getMessage() : ""));
        StatisticsUtils.addOp(opFlow);
    }

    @Override
    public String getFilterName() {
        return "NewPhoneStatisticsFilter";
    }
}
