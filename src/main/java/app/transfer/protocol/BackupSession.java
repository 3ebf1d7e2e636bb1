/*
 * Contract for a backup session. It exposes the app list, the path list, the auto-sync switch, and
 * the local and remote versions. It takes a plugin-host callback and a sender listener, and
 * reports plugin infos and connection state between connect2 and destroy.
 */
package app.transfer.protocol;

import com.oplus.backup.sdk.v2.host.SimplePluginInfo;
import com.oplus.foundation.app.SimpleAppInfo;
import com.oplus.foundation.utils.Version;

import java.util.List;

import plugin.process.BackupPluginHost;
import app.filter.AbstractSender;

/**
 * 备份会话
 */
public interface BackupSession {

    List<SimpleAppInfo> getApps();

    void setPaths(List<String> paths);

    void setAutoSync(boolean autoSync);

    Version getVersion();

    Version getRemoteVersion();

    void setCallback(BackupPluginHost pluginModel);

    void setListener(AbstractSender abstractSender);

    void connect2(int serverType, String deviceID, int timeOut);

    void destroy();

    List<String> getPaths();

    List<SimplePluginInfo> getPluginInfos();

    boolean isConnected();
}
