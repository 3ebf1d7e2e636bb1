package app.filter;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.melsaren.file.transfer.FileInfo;
import com.oplus.melsaren.msg.CommandMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One link of a {@link FilterChain}. The chain calls the first method of each event; every other
 * name of that event is an alias the filters of this app override, called in turn, and the last
 * one hands the event to the next node through the dispatcher. A filter overrides the name it
 * knows and calls super to let the event go on.
 */
public interface Filter {

    /** Files waiting to be sent, per token. */
    class PendingFiles {
        public ArrayList<FileInfo> fileInfos;
        public int fileCount;
    }

    /** The task of a filter is starting (no event of the chain fires it). */
    default void onStart(FilterChain.FilterDispatcher d, Context c) throws Exception {
    }

    // Plugin started: before the plugin service is created, with the run bundle ("config", "params").
    default void pluginStart(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        onPluginStart(d, p, b, c);
    }

    default void onPluginStart(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        dispatchPluginStart(d, p, b, c);
    }

    default void dispatchPluginStart(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        pluginInit(d, p, b, c);
    }

    default void pluginInit(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginStart(p, b, c);
    }

    // Plugin created: its backup folder and root path are known.
    default void pluginBackupStart(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        pluginCreated(d, p, b, c);
    }

    default void pluginCreated(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        onPluginCreated(d, p, b, c);
    }

    default void onPluginCreated(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        onPluginInit(d, p, b, c);
    }

    default void onPluginInit(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        filter(d, p, b, c);
    }

    default void filter(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginBackupStart(p, b, c);
    }

    // Plugin prepared: the bundle the plugin's onPrepare returned (max count ...).
    default void pluginPrepare(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        pluginPrepared(d, p, b, c);
    }

    default void pluginPrepared(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        onPluginPrepared(d, p, b, c);
    }

    default void onPluginPrepared(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginPrepare(p, b, c);
    }

    // Plugin previewed: the bundle the plugin's onPreview returned.
    default void pluginNotify(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        onPreviewResult(d, p, b, c);
    }

    default void onPreviewResult(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginNotify(p, b, c);
    }

    // Progress of one plugin.
    default void pluginUpdate(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        updateProgress(d, p, b, c);
    }

    default void updateProgress(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        onProgressChanged(d, p, b, c);
    }

    default void onProgressChanged(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        onPluginProgress(d, p, b, c);
    }

    default void onPluginProgress(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        pluginEvent(d, p, b, c);
    }

    default void pluginEvent(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginUpdate(p, b, c);
    }

    // Plugin ended: the bundle its onDestroy returned (result, counts, error).
    default void pluginBackupEnd(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        pluginEnd(d, p, b, c);
    }

    default void pluginEnd(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        onPluginEnd(d, p, b, c);
    }

    default void onPluginEnd(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        pluginDataEnd(d, p, b, c);
    }

    default void pluginDataEnd(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginBackupEnd(p, b, c);
    }

    // Plugin finished: once per plugin family (the chain holds a parent back until its children end).
    default void pluginFinish(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        onPluginFinished(d, p, b, c);
    }

    default void onPluginFinished(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        pluginItemEnd(d, p, b, c);
    }

    default void pluginItemEnd(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginFinish(p, b, c);
    }

    default void pluginBackup(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginBackup(p, b, c);
    }

    default void pluginRestore(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginRestore(p, b, c);
    }

    // After a restore plugin was destroyed.
    default void pluginRestoreEnd(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
        d.pluginRestoreEnd(p, b, c);
    }

    default void exceptionCaught(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c, Throwable t) throws Exception {
        onException(d, p, b, c, t);
    }

    default void onException(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c, Throwable t) throws Exception {
        onExceptionCaught(d, p, b, c, t);
    }

    default void onExceptionCaught(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c, Throwable t) throws Exception {
        d.exceptionCaught(p, b, c, t);
    }

    // Every plugin of the session has ended.
    default void appBackupEnd(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
        allEnd(d, b, c);
    }

    default void allEnd(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
        onAllEnd(d, b, c);
    }

    default void onAllEnd(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
        onAllPluginsEnd(d, b, c);
    }

    default void onAllPluginsEnd(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
        d.appBackupEnd(b, c);
    }

    default void allCancel(FilterChain.FilterDispatcher d, Context c) throws Exception {
        cancel(d, c);
    }

    default void cancel(FilterChain.FilterDispatcher d, Context c) throws Exception {
        onAllCancel(d, c);
    }

    default void onAllCancel(FilterChain.FilterDispatcher d, Context c) throws Exception {
        onFinish(d, c);
    }

    default void onFinish(FilterChain.FilterDispatcher d, Context c) throws Exception {
        d.allCancel(c);
    }

    // One app's data starts (bundle: package_name, label_name).
    default void appBackupStart(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
        onAppBackupStart(d, b, c);
    }

    default void onAppBackupStart(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
        d.appBackupStart(b, c);
    }

    default void appRestoreStart(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
        onAppRestoreStart(d, b, c);
    }

    default void onAppRestoreStart(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
        itemStart(d, b, c);
    }

    default void itemStart(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
        d.appRestoreStart(b, c);
    }

    default void progress(FilterChain.FilterDispatcher d, int currCount, int totalCount, Context c) throws Exception {
        onProgress(d, currCount, totalCount, c);
    }

    default void onProgress(FilterChain.FilterDispatcher d, int currCount, int totalCount, Context c) throws Exception {
        d.progress(currCount, totalCount, c);
    }

    // A message or file received from the paired phone.
    default void fileInfo(FilterChain.FilterDispatcher d, AbstractSender s, Context c) throws Exception {
        messageReceived(d, s, c);
    }

    default void messageReceived(FilterChain.FilterDispatcher d, AbstractSender s, Context c) throws Exception {
        onMessageReceived(d, s, c);
    }

    default void onMessageReceived(FilterChain.FilterDispatcher d, AbstractSender s, Context c) throws Exception {
        onMessage(d, s, c);
    }

    default void onMessage(FilterChain.FilterDispatcher d, AbstractSender s, Context c) throws Exception {
        dispatchMessage(d, s, c);
    }

    default void dispatchMessage(FilterChain.FilterDispatcher d, AbstractSender s, Context c) throws Exception {
        d.fileInfo(s, c);
    }

    // A command sent to the paired phone.
    default void messageReceived(FilterChain.FilterDispatcher d, CommandMessage m, Context c) throws Exception {
        commandSent(d, m, c);
    }

    default void commandSent(FilterChain.FilterDispatcher d, CommandMessage m, Context c) throws Exception {
        onCommandSent(d, m, c);
    }

    default void onCommandSent(FilterChain.FilterDispatcher d, CommandMessage m, Context c) throws Exception {
        d.messageReceived(m, c);
    }

    // A command for one plugin.
    default void command(FilterChain.FilterDispatcher d, PluginInfo p, CommandMessage m, Context c) throws Exception {
        pluginMessage(d, p, m, c);
    }

    default void pluginMessage(FilterChain.FilterDispatcher d, PluginInfo p, CommandMessage m, Context c) throws Exception {
        onRestoreCmdSent(d, p, m, c);
    }

    default void onRestoreCmdSent(FilterChain.FilterDispatcher d, PluginInfo p, CommandMessage m, Context c) throws Exception {
        d.command(p, m, c);
    }

    // Connection state changes (method = state, extra = details); 3000 is a USB/MTP connection
    // state change {old_state, new_state} (FilterChain.fireStateChanged).
    default void customCommand(FilterChain.FilterDispatcher d, int method, Map<String, Object> extra, Context c) throws Exception {
        if (method == 3000 && extra != null && extra.get("old_state") instanceof Integer && extra.get("new_state") instanceof Integer) {
            onMtpConnectionChanged(d, (Integer) extra.get("old_state"), (Integer) extra.get("new_state"), c);
            return;
        }
        connectionStateChanged(d, method, extra, c);
    }

    default void onMtpConnectionChanged(FilterChain.FilterDispatcher d, int oldState, int newState, Context c) throws Exception {
        d.onMtpConnectionChanged(oldState, newState, c);
    }

    default void connectionStateChanged(FilterChain.FilterDispatcher d, int method, Map<String, Object> extra, Context c) throws Exception {
        onConnectionStateChanged(d, method, extra, c);
    }

    default void onConnectionStateChanged(FilterChain.FilterDispatcher d, int method, Map<String, Object> extra, Context c) throws Exception {
        d.customCommand(method, extra, c);
    }

    // Files handed to the sender, per token.
    default void pluginMap(FilterChain.FilterDispatcher d, HashMap<String, PendingFiles> pendingFile, Context c) throws Exception {
        doFilter(d, pendingFile, c);
    }

    default void doFilter(FilterChain.FilterDispatcher d, HashMap<String, PendingFiles> pendingFile, Context c) throws Exception {
        onFilesSent(d, pendingFile, c);
    }

    default void onFilesSent(FilterChain.FilterDispatcher d, HashMap<String, PendingFiles> pendingFile, Context c) throws Exception {
        onPendingFiles(d, pendingFile, c);
    }

    default void onPendingFiles(FilterChain.FilterDispatcher d, HashMap<String, PendingFiles> pendingFile, Context c) throws Exception {
        d.pluginMap(pendingFile, c);
    }

    // A file a plugin produced (send_plugin_file).
    default void sendPluginFile(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b) throws Exception {
        onPluginFileReceived(d, p, b);
    }

    default void onPluginFileReceived(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b) throws Exception {
        d.sendPluginFile(d, p, b);
    }

    default String getFilterName() {
        return getClass().getName();
    }

    default void onPluginPrepared(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b) throws Exception {
        onPluginPrepared(d, p, b, null);
    }

    // Plugin state notices some filters implement; no chain event reaches them, so by default they
    // do nothing.
    default void onDispatcherReady(FilterChain.FilterDispatcher d, Context c) throws Exception {
    }

    default void onPluginLoaded(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginStarted(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginStopped(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginResumed(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginPaused(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginStateChanged(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginDestroyed(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginAttached(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginDetached(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginCompleted(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c) throws Exception {
    }

    default void onPluginError(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, Context c, Throwable t) throws Exception {
    }

    default void onCommandReceived(FilterChain.FilterDispatcher d, PluginInfo p, CommandMessage m, Context c) throws Exception {
    }

    default void onBundleReceived(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
    }

    default void onBundleSent(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
    }

    default void onBundleUpdated(FilterChain.FilterDispatcher d, Bundle b, Context c) throws Exception {
    }
}
