package app.filter;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.melsaren.msg.CommandMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The chain of filters that observes a backup, restore or transfer session. The engine and the
 * plugin proxies fire the events; each event enters at the head and every {@link Filter} hands it
 * on through its node's {@link FilterDispatcher}. The default methods are the names the callers
 * of this app use for the same events.
 */
public interface FilterChain {

    /** A node of the chain, as the chain hands it out. */
    interface FilterNodeApi {
        FilterDispatcher getDispatcher();

        Filter getFilter();
    }

    /** Hands an event on to the node after the one it belongs to. */
    interface FilterDispatcher {
        void sendPluginFile(FilterDispatcher dispatcher, PluginInfo pluginInfo, Bundle data) throws Exception;

        void pluginPrepare(PluginInfo pluginInfo, Bundle data, Context context) throws Exception;

        void exceptionCaught(PluginInfo pluginInfo, Bundle bundle, Context context, Throwable t) throws Exception;

        void messageReceived(CommandMessage arg, Context context) throws Exception;

        void pluginBackupEnd(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void pluginRestore(PluginInfo pluginInfo, Bundle data, Context context) throws Exception;

        void appBackupStart(Bundle data, Context context) throws Exception;

        void pluginMap(HashMap<String, Filter.PendingFiles> pendingFile, Context context) throws Exception;

        void allCancel(Context context) throws Exception;

        void pluginBackupStart(PluginInfo pluginInfo, Bundle data, Context context) throws Exception;

        void pluginBackup(PluginInfo pluginInfo, Bundle data, Context context) throws Exception;

        void fileInfo(AbstractSender arg, Context context) throws Exception;

        void command(PluginInfo pluginInfo, CommandMessage arg, Context context) throws Exception;

        void pluginNotify(PluginInfo pluginInfo, Bundle data, Context context) throws Exception;

        void pluginRestoreEnd(PluginInfo pluginInfo, Bundle data, Context context) throws Exception;

        void appRestoreStart(Bundle data, Context context) throws Exception;

        void pluginFinish(PluginInfo pluginInfo, Bundle data, Context context) throws Exception;

        void progress(int currCount, int totalCount, Context context) throws Exception;

        void customCommand(int method, Map<String, Object> extra, Context context) throws Exception;

        void appBackupEnd(Bundle data, Context context) throws Exception;

        void pluginStart(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void pluginUpdate(PluginInfo pluginInfo, Bundle data, Context context) throws Exception;

        default void onPreviewResult(PluginInfo pluginInfo, Bundle data, Context context) throws Exception {
            pluginNotify(pluginInfo, data, context);
        }

        default void pluginMessage(PluginInfo pluginInfo, CommandMessage arg, Context context) throws Exception {
            command(pluginInfo, arg, context);
        }

        default void onMessageReceived(AbstractSender arg, Context context) throws Exception {
            fileInfo(arg, context);
        }

        default void onConnectionStateChanged(int method, Map<String, Object> extra, Context context) throws Exception {
            customCommand(method, extra, context);
        }

        /** Hands a USB/MTP connection state change on as custom command 3000 {old_state, new_state}. */
        default void onMtpConnectionChanged(int oldState, int newState, Context context) throws Exception {
            Map<String, Object> extra = new HashMap<>();
            extra.put("old_state", oldState);
            extra.put("new_state", newState);
            customCommand(3000, extra, context);
        }

        default void allEnd(Bundle data, Context context) throws Exception {
            appBackupEnd(data, context);
        }
    }

    void onAppBackupEnd(Bundle bundle, Context context);

    void onAppRestoreStart(Bundle bundle, Context context);

    void onExceptionCaught(PluginInfo pluginInfo, Bundle bundle, Context context, Throwable t);

    void onCommand(PluginInfo pluginInfo, CommandMessage command, Context context) throws Exception;

    void onMessage(CommandMessage message, Context context) throws Exception;

    void onPluginStart(PluginInfo pluginInfo, Context context) throws Exception;

    void onPluginRegister(PluginInfo pluginInfo, Bundle model);

    void onPluginBackupStart(PluginInfo pluginInfo, Bundle data, Context context);

    void onCustomCommand(int method, Map<String, Object> extra, Context context) throws Exception;

    void onPluginBackupEnd(PluginInfo pluginInfo, Bundle data, Context context);

    void onPluginRestoreStart(PluginInfo pluginInfo, Bundle data, Context context);

    void onPluginBackup(PluginInfo pluginInfo, Bundle data, Context context);

    void onFileInfo(AbstractSender sender, Context context) throws Exception;

    void onPluginRestoreEnd(PluginInfo pluginInfo, Bundle data, Context context);

    void onPluginFinish(PluginInfo pluginInfo, Bundle data, Context context);

    void sendPluginFile(PluginInfo pluginInfo, Bundle data);

    void onPluginUpdate(PluginInfo pluginInfo, Bundle data, Context context);

    void onPluginNotify(PluginInfo pluginInfo, Bundle data, Context context);

    void onPluginMap(HashMap<String, Filter.PendingFiles> pendingFile, Context context) throws Exception;

    void onAppBackupStart(Bundle bundle, Context context);

    void onProgress(int currCount, int totalCount, Context context);

    void reportUnfinishedPlugins();

    void onAllCancel(Context context);

    boolean hasFilter(String name);

    FilterChain addFilterFirst(String name, Filter filter);

    FilterChain addFilterLast(String name, Filter filter);

    Filter remove(String name);

    void clearFilters();

    void setTailFilter(Filter filter);

    /** Before the plugin service is created, with the run bundle the plugin will get. */
    void onPrepareBeforePlugin(PluginInfo pluginInfo, Bundle bundle, Context context);

    void onPluginPrepared(PluginInfo pluginInfo, Bundle bundle, Context context);

    // The engine's and the proxies' names for the events above.
    default void onStartPlugin(PluginInfo pluginInfo, Bundle bundle) {
        onPluginRegister(pluginInfo, bundle);
    }

    default void onPluginCreated(PluginInfo pluginInfo, Bundle bundle, Context context) {
        onPluginBackupStart(pluginInfo, bundle, context);
    }

    default void onPluginPreviewed(PluginInfo pluginInfo, Bundle bundle, Context context) {
        onPluginNotify(pluginInfo, bundle, context);
    }

    default void onPluginUpdated(PluginInfo pluginInfo, Bundle bundle, Context context) {
        onPluginUpdate(pluginInfo, bundle, context);
    }

    default void onPluginEnded(PluginInfo pluginInfo, Bundle bundle, Context context) {
        onPluginBackupEnd(pluginInfo, bundle, context);
    }

    default void onPluginFinished(PluginInfo pluginInfo, Bundle bundle, Context context) {
        onPluginFinish(pluginInfo, bundle, context);
    }

    default void onDestroyAfterPlugin(PluginInfo pluginInfo, Bundle bundle, Context context) {
        onPluginRestoreEnd(pluginInfo, bundle, context);
    }

    default void onError(PluginInfo pluginInfo, Bundle bundle, Context context, Throwable t) {
        onExceptionCaught(pluginInfo, bundle, context, t);
    }

    default void onPluginFileSent(PluginInfo pluginInfo, Bundle bundle) {
        sendPluginFile(pluginInfo, bundle);
    }

    default void beforeAllEnd() {
        reportUnfinishedPlugins();
    }

    default void allEnd(Bundle bundle, Context context) {
        onAppBackupEnd(bundle, context);
    }

    // Other callers' names.
    default void cancel(Context context) {
        onAllCancel(context);
    }

    default void fireAllCancel(Context context) {
        onAllCancel(context);
    }

    default void filter(Bundle bundle, Context context) {
        onAppBackupStart(bundle, context);
    }

    default void notifyProgress(Bundle bundle, Context context) {
        onAppRestoreStart(bundle, context);
    }

    default void preparePlugin(PluginInfo pluginInfo, Context context) throws Exception {
        onPluginStart(pluginInfo, context);
    }

    default void onFileReceived(AbstractSender sender, Context context) throws Exception {
        onFileInfo(sender, context);
    }

    /** Registers a plugin of the run with its extra (restore_root_path ...), as onStartPlugin. */
    default void applyPlugin(PluginInfo pluginInfo, Bundle extra) {
        onPluginRegister(pluginInfo, extra);
    }

    /** USB and MTP connection states reach the filters as custom command 3000 {old_state, new_state}. */
    default void onUsbStateChanged(int oldState, int newState, Context context) {
        fireStateChanged(oldState, newState, context);
    }

    default void onMtpConnectionStateChanged(int oldState, int newState, Context context) {
        fireStateChanged(oldState, newState, context);
    }

    default void fireStateChanged(int oldState, int newState, Context context) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("old_state", oldState);
        extra.put("new_state", newState);
        try {
            onCustomCommand(3000, extra, context);
        } catch (Exception e) {
            app.log.Logger.w("FilterChain", "state change " + oldState + " -> " + newState + " failed: " + e);
        }
    }

    default FilterChain addFilter(String name, Filter filter) {
        return addFilterLast(name, filter);
    }

    default FilterChain add(String name, Filter filter) {
        return addFilterLast(name, filter);
    }

    default FilterChain put(String name, Filter filter) {
        return addFilterLast(name, filter);
    }

    /** Drops every filter, when the screen that added them is gone. */
    default void release() {
        clearFilters();
    }

    default void sendTarFilesQueue() {
        clearFilters();
    }
}
