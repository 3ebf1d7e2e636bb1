package melsaren.send;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.SimplePluginInfo;
import com.oplus.foundation.app.SimpleAppInfo;
import com.oplus.foundation.utils.Version;
import com.oplus.melsaren.msg.CommandMessage;

import java.util.HashMap;
import java.util.List;

import app.backup.util2.VersionUtils;
import app.filter.AbstractSender;
import app.filter.BaseFilter;
import app.filter.FilterChain;
import app.log.Logger;
import com.oplus.backuprestore.utils.PathConstants;
import app.transfer.protocol.BackupSession;
import plugin.process.AbsPluginProcessor;

/**
 * The phone clone's plugin processor. This class runs the new phone's side (restore, brType 1):
 * it restores each plugin the old phone announces, over the session (FileServer) the transfer
 * gives it; MelsaRenSendProcessor runs the old phone's side (backup and sending).
 */
public class BaseSendProcessor extends AbsPluginProcessor {
    private static final String TAG = "BaseSendProcessor";
    /** The phone clone's source flag: plugins declaring it take part in a transfer. */
    public static final int SOURCE_FLAG = 2;

    /** What the sending loops ask to learn whether the user cancelled. */
    public interface CancelSignal {
        boolean isCancel();
    }

    public BackupSession transfer;
    public PluginInfo currentPlugin;
    private final PluginManager pluginManager = new PluginManager();

    public BaseSendProcessor(Context context, int brType) {
        super(context, brType);
    }

    public String getName() {
        return "MelsaRen";
    }

    public int getType2() {
        return 1;
    }

    @Override
    public String getSource() {
        return "MelsaRen";
    }

    @Override
    public int getSourceFlag() {
        return SOURCE_FLAG;
    }

    /** The phone clone works under the app's transfer root; nothing to prepare beforehand. */
    @Override
    public void prepareConfig() {
    }

    @Override
    public String getBackupDir() {
        return PathConstants.INSTANCE.getInternalMelsaRenRootPathValue();
    }

    public void setFileTransfer(BackupSession fileTransfer) {
        this.transfer = fileTransfer;
        fileTransfer.setCallback(this);
    }

    /** Sends a command or a file to the peer. */
    public void sendMessage(AbstractSender sender) {
        if (transfer != null) {
            transfer.setListener(sender);
        } else {
            Logger.w(TAG, "sendMessage, no transfer: " + sender);
        }
    }

    public Version getConnectedVersion() {
        return transfer != null ? transfer.getRemoteVersion() : null;
    }

    public boolean isTransferConnected() {
        return transfer != null && transfer.isConnected();
    }

    public void setTransferPaused(boolean paused) {
        if (transfer != null) {
            transfer.setAutoSync(paused);
        }
    }

    public Version getVersion() {
        return transfer != null ? transfer.getVersion() : null;
    }

    @Override
    public List<SimpleAppInfo> getAppInfoList() {
        return transfer != null ? transfer.getApps() : null;
    }

    @Override
    public List<SimplePluginInfo> getSimplePluginInfos() {
        return transfer != null ? transfer.getPluginInfos() : null;
    }

    /** The packages whose app data the old phone sends (its command 1055), as the session keeps them. */
    public java.util.ArrayList<String> getAppDataPackages() {
        List<String> paths = transfer != null ? transfer.getPaths() : null;
        return paths != null ? new java.util.ArrayList<>(paths) : new java.util.ArrayList<>();
    }

    @Override
    public List<String> getTransferAppList() {
        return getAppDataPackages();
    }

    public Version getLocalVersion() {
        return VersionUtils.getLocalVersion();
    }

    public Version getRemoteVersion() {
        return VersionUtils.getPairedVersion();
    }

    public Version getPairedVersion() {
        return VersionUtils.getPairedVersion();
    }

    /** The plugins of this phone that can restore what the peer sends. */
    public List<PluginInfo> getPluginServiceInfos() {
        return getPluginInfos();
    }

    /** Hands the engine the plugins of the next run. */
    public void startPlugins(boolean isNewTask, HashMap<String, PluginInfo> plugins) {
        PluginSelector.setSelectPluginInfo(plugins);
        setSelectedPlugins(isNewTask, plugins);
    }

    /** Restores one plugin with the files received for it. */
    public void startPlugin(PluginInfo plugin) {
        restorePlugin(plugin);
    }

    /** What a plugin's restore is started with: where the received files are. */
    public Bundle getRestoreExtra() {
        Bundle extra = new Bundle();
        extra.putString("restore_root_path", getRestoreRootPath());
        return extra;
    }

    public void setCurrentPlugin(PluginInfo plugin) {
        currentPlugin = plugin;
    }

    /** Starts the backup of the plugins handed over by startPlugins. */
    public void backup3() {
        backup();
    }

    /** Cancels what the engine runs. */
    public void stopSession() {
        stop2();
    }

    public void closeConnection() {
        if (transfer != null) {
            transfer.destroy();
        }
    }

    public void destroy() {
        Logger.d(TAG, "destroy");
        closeConnection();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Context getSendContext() {
        return getContext();
    }

    /**
     * The processor's plugins as the senders see them: the filters on its chain, and the
     * restore messages that carry a plugin's identity to the peer.
     */
    public class PluginManager {
        public void addFilter(BaseFilter filter) {
            FilterChain chain = getFilterChain();
            chain.remove(filter.getName());
            chain.addFilter(filter.getName(), filter);
        }

        /**
         * Tags the restore message with the plugin it belongs to (its token) and hands it to the
         * chain's filters (the plugin's command event), before it is sent.
         */
        public void addAttachInfo(PluginInfo info, CommandMessage message, Context context) throws Exception {
            if (info != null && message != null) {
                message.setToken(info.getUniqueID());
            }
            getFilterChain().onCommand(info, message, context);
        }
    }
}
