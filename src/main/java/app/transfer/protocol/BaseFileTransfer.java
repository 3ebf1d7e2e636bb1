/*
 * Tracks one transfer connection and links a Mina IoSession to the host's FilterChain. Incoming
 * commands enter receiveOnePacketCommand, which stores version, app, plugin and data-name lists
 * for certain command codes, sends a 1054 acknowledgement for "NCS"-tagged commands once resend is
 * negotiated, and then passes every command to the chain. Outgoing messages enter setListener,
 * which dispatches by runtime type: commands get flag bits and optional encryption before
 * connect2, file messages are turned into FileInfo objects through the static MessageCache, and
 * DelegatingFileWriter messages go to sendMessage. The peer's version from command 1000 sets the
 * active, resend and MTP flags that later calls read.
 */
package app.transfer.protocol;

import app.clone.filter.DebugFlags;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.backup.sdk.v2.host.SimplePluginInfo;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.app.SimpleAppInfo;
import com.oplus.foundation.utils.Version;
import com.oplus.melsaren.file.transfer.FileInfo;
import com.oplus.melsaren.filter.PriorityInstallApkFilter;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.FileMessage;
import com.oplus.melsaren.msg.MessageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import compat.TargetPathCompat;
import filetransfer.DelegatingFileWriter;
import app.filter.AbstractSender;
import app.filter.Filter;
import app.filter.FilterChain;
import app.log.Logger;
import org.apache.mina.core.session.IoSession;
import path.PathClassifier;
import plugin.process.AbsPluginProcessor;
import plugin.process.BackupPluginHost;
import app.backup.util2.ClientIdUtils;
import app.backup.util2.VersionUtils;
import app.clone.filter.DebugFlags;

public class BaseFileTransfer implements BackupSession {

    private static final String TAG = "BaseFileTransfer";

    /**
     * Replaced under this object's monitor by setSession and closeMinaSession; volatile so readers
     * on other threads see the latest session without locking.
     */
    public volatile IoSession session;
    /**
     * Emptied by destroy together with the static MessageCache.
     */
    public final ConcurrentHashMap<String, CommandMessage> pendingMessages = new ConcurrentHashMap<>();
    public Handler handler;
    public final MessageFactory messageFactory;
    /**
     * Supplies the FilterChain and Context for every forwarding call and receives resend,
     * acknowledgement and release calls; the constructor does not check it, and the forwarding
     * methods call it without a null check.
     */
    public AbsPluginProcessor host;
    /**
     * Set from command 1000 only when both the local and the paired Version carry feature flag 4,
     * and reset to false by destroy.
     */
    public boolean active;

    /**
     * 0:unconnected 1:connecting 2:connected 3:destroy
     */
    public volatile int state = 0;

    /**
     * Filled in by onConnected with the client id, a fresh random id and the supported plugins,
     * then sent to the peer as command 1000.
     */
    public Version localVersion;
    /**
     * Parsed from the params of command 1000; getVersion returns it and it is passed to
     * buildFileInfo for path rewriting.
     */
    public Version remoteVersion;

    public List<SimpleAppInfo> appInfoList; //需要迁移的三方APP信息
    public List<SimplePluginInfo> pluginInfoList;
    public List<String> appDataNames; //需要被备份的app的包名列表
    /**
     * setListener checks each outgoing command id against this list before calling encryptPayload.
     */
    public List<Integer> encryptedCommandIds = new ArrayList<>(); //需要加密的命令id
    //是否支持mtp连接
    public boolean mtpSupported = true;
    /**
     * Set from VersionUtils.bothSupport32 when command 1000 arrives; until then addToResendQueue
     * does nothing and no 1054 acknowledgements are sent.
     */
    public boolean mSupportMessageResend = false;

    public BaseFileTransfer(AbsPluginProcessor host) {
        this.host = host;
        this.messageFactory = MessageFactory.INSTANCE;
    }

    /**
     * Returns null here, so command 1055 leaves the filter chain unchanged unless a subclass
     * returns a filter.
     */
    public PriorityInstallApkFilter createInstallApkFilter(AbsPluginProcessor host) {
        return null;
    }

    /**
     * Rewrites the message's target path and ORs flag bits into its status. The path is first
     * replaced through TargetPathCompat for the remote OS version. Paths under the app root then
     * lose their owner-user prefix and get bits 2 and 4, and if the remote version lacks flag 128
     * the paired package's app-data segment is removed. Non-empty extras add bit 0x20; if status
     * also has 0x2000 the file is marked as a tar with bit 0x400. Example: status 0x2000 with
     * extras becomes 0x2000|0x20|0x400 = 0x2420, before any path bits.
     */
    public static FileInfo buildFileInfo(FileMessage fileMessage, Version remoteVersion) {
        File file = fileMessage.getFile();
        String targetPath = fileMessage.getTargetPath();
        String replaceTargetPath = null;
        // Without a remote version no replacement is tried and the message's target path is kept.
        if (remoteVersion != null) {
            replaceTargetPath = TargetPathCompat.replaceTargetPath(targetPath, remoteVersion.getOsVersionInt());
        }
        // A null or empty replacement keeps the current path.
        if (!TextUtils.isEmpty(replaceTargetPath)) {
            targetPath = replaceTargetPath;
            Logger.d(TAG, "buildFileInfo, replaceTargetPath =" + replaceTargetPath);
        }
        int source = fileMessage.getSource();
        int status = fileMessage.getStatus();
        String token = fileMessage.getToken();
        Map<String, String> extraInfo = fileMessage.getExtras();
        // The stripped path gets a leading separator added back, so it stays absolute.
        if (SDCardUtils.isUnderAppRootPath(targetPath)) {
            // paths under the app root path get the app root flags
            targetPath = File.separator + SDCardUtils.stripOwnerUserPrefix(targetPath);
            status |= 2;
            status |= 4;
        }
        boolean isDataDirSupported =
            VersionUtils.hasFlag128(remoteVersion);
        if (DebugFlags.VERBOSE) {
            Logger.info(TAG, " buildFileInfo " + isDataDirSupported);
        }
        if (!isDataDirSupported) {
            //如果不支持/Android/data/包名/的服务端，那么统一过滤掉这个字符串
            targetPath = SDCardUtils.stripAppDataPath(VersionUtils.getPairedPkgName(), targetPath);
            if (DebugFlags.VERBOSE) {
                Logger.d(TAG, targetPath + " buildFileInfo isAndroidDataDirSupport " + targetPath);
            }
        }
        FileInfo fileInfo = new FileInfo(targetPath, file);
        fileInfo.setSource(source);
        fileInfo.setToken(token);
        // Only non-empty extras set bit 0x20 and are attached; the tar branch needs them because
        // its file count is read from the extras.
        if (extraInfo != null && !extraInfo.isEmpty()) {
            status |= 0x20;
            fileInfo.setExtraInfo(extraInfo);
            int type = status & 0x2000;
            if (type == 0x2000) {
                status |= 0x400;
                String tarCountStr = extraInfo.get("pre-tar-file-count");
                // A missing key also ends up here, because Integer.parseInt(null) throws
                // NumberFormatException; either way the count stays 0 and the error is only
                // logged.
                int tarCount = 0;
                try {
                    tarCount = Integer.parseInt(tarCountStr);
                } catch (NumberFormatException e) {
                    Logger.w(TAG, "buildFileInfo " + e.getMessage());
                }
                Logger.d(TAG, "buildFileInfo all_data_tar " + fileInfo.getTargetPath() + "," + tarCount);
                fileInfo.setFileCount(tarCount);
                fileInfo.markAsTarFile();
            }
        }
        // The flag is set last so it holds every bit added above.
        fileInfo.setFlag(status);
        return fileInfo;
    }

    /**
     * Passes a command to host.handleCommand for a delayed resend only when resend was negotiated,
     * the command is not the 1054 acknowledgement itself, and it has at least two args with "NCS"
     * as the last. Command 1051 waits 5000 ms and every other command waits 10000 ms.
     */
    public void addToResendQueue(CommandMessage cmdMsg) {
        if (!mSupportMessageResend || cmdMsg == null) {
            return;
        }
        // Acknowledgements are excluded so that an acknowledgement is never itself queued for
        // resend.
        if (cmdMsg.getCommand() == 1054) {
            return;
        }
        int delayMills = 10000;
        if (cmdMsg.getCommand() == 1051) {
            delayMills = 5000;
        }

        String[] args = cmdMsg.getArgs();
        if (args!=null && args.length>=2 && args[args.length-1].equals("NCS")) {
            Logger.info(TAG, "checkMessageTypeAndAddToResendQueue , command:" + cmdMsg.getCommand() + ",args:" + Arrays.toString(args));
            host.handleCommand(cmdMsg, delayMills);
        }
    }

    /**
     * 检查Mina的session是否真的关闭了
     *
     * @param session 待检查的session
     */
    public final void ensureSessionClosed(IoSession session) {
        if (session != null) {
            boolean isClosed = session.getCloseFuture().isClosed();
            Logger.notice(TAG, "checkSessionReallyClosed last session isClosed:" + isClosed);
            // Marks the close future as closed if closeNow has not completed it yet, so code
            // waiting on that future does not keep waiting.
            if (!isClosed) {
                session.getCloseFuture().setClosed();
            }
        }
    }

    /**
     * Synchronized with setSession so the field cannot be swapped while it is being closed. The
     * session is closed immediately, its close future is forced closed, and the field is cleared,
     * so a second call only logs.
     */
    public synchronized void closeMinaSession() {
        Logger.notice(TAG, "closeMinaSession close mina");
        if (session != null) {
            session.closeNow();
            ensureSessionClosed(session);
            session = null;
            Logger.notice(TAG, "close mMsgSession");
        }
    }

    /**
     * Sends the local version string as command 1000 through setListener, which routes it to
     * connect2, then notifies the chain with custom command 1. If VersionUtils returns no local
     * version nothing is sent, but the chain is still notified.
     */
    public void onConnected() {
        Logger.notice(TAG, "onConnected");
        localVersion = VersionUtils.getLocalVersion();
        if (localVersion != null) {
            String clientId = ClientIdUtils.getClientId();
            localVersion.setClientId(clientId);
            localVersion.generateRandomId();
            localVersion.fillSupportPlugins(host.getContext());
            String localVersionString = localVersion.toCompactString(true);
            CommandMessage message = messageFactory.createStringCommand(
                1000, localVersionString);
            setListener(message);
        }
        FilterChain chain = host.getFilterChain();
        if (chain != null) {
            // Filter exceptions are passed to onError and do not reach the caller.
            try {
                chain.onCustomCommand(1, null, host.getContext());
            } catch (Exception e) {
                chain.onError(null, null, host.getContext(), e);
            }
        }
    }

    /**
     * Resets state to 0 (unconnected), then hands the exception id and object to the chain as
     * custom command 3 under the keys exception_id and exception_obj.
     */
    public void onConnectionException(int exceptionId, Object exceptionObj) {
        Logger.info(TAG, "onConnectionException");
        FilterChain chain = host.getFilterChain();
        Context context = host.getContext();
        state = 0;
        if (chain != null) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("exception_id", exceptionId);
                params.put("exception_obj", exceptionObj);
                chain.onCustomCommand(3, params, context);
            } catch (Exception e) {
                chain.onError(null, null, context, e);
            }
        }
    }

    public void onVersionConfirm(Version localVersion, Version pairedVersion) {
        // Replaces the default true: MTP stays on only if both sides carry feature flag 4096.
        mtpSupported =
            Version.hasFeatureFlag(localVersion, 4096) &&
                Version.hasFeatureFlag(pairedVersion, 4096);
        Logger.info(TAG, "onVersionConfirm mIsMtpSupport" + mtpSupported);
    }

    /**
     * Handles one decoded command in three steps: bookkeeping for specific codes, an optional
     * acknowledgement, and then forwarding of every command, whatever its code, to the chain's
     * onFileReceived.
     */
    public void receiveOnePacketCommand(PacketCommand receiveCmd) {
        Logger.d(TAG, "receiveOnePacketCommand, command = " + receiveCmd);
        int command = receiveCmd.getCode();
        String params = receiveCmd.getName();
        String[] args = MessageFactory.splitArgs(params);
        // The peer's version is stored in VersionUtils first, so the paired version and package
        // name read below and in later calls come from this packet.
        if (command == 1000) {
            // 拿到本地保存的版本信息，与刚收到对方的版本信息比较，一起保存到缓存里。
            remoteVersion = new Version();
            remoteVersion.parse(params);
            VersionUtils.setPairedVersion(remoteVersion);
            VersionUtils.setPairedPkgName(remoteVersion.getDeviceName());
            Version localVersion = VersionUtils.getLocalVersion();
            Version pairedVersion = VersionUtils.getPairedVersion();
            boolean nmspEnabled = Version.hasFeatureFlag(localVersion, 4)
                && Version.hasFeatureFlag(pairedVersion, 4);
            setActive(nmspEnabled);

            host.onRelease();
            mSupportMessageResend = VersionUtils.bothSupport32();
            onVersionConfirm(localVersion, pairedVersion);
            Logger.info(TAG, "receiveOnePacketCommand: VERSION , mSupportMessageResend:" + mSupportMessageResend);
        } else if (command == 1048) {
            // Unlike 1050, parsing for 1048 and 1055 is not wrapped in a try, so a Gson exception
            // there leaves this method before the command is forwarded.
            Gson gson = new Gson();
            appInfoList = gson.fromJson(params, new TypeToken<List<SimpleAppInfo>>() {
            }.getType());
            Logger.d(TAG, "NEW_PHONE_APPLICATION_INFO " + appInfoList);
        } else if (command == 1050) {
            try {
                Gson gson = new Gson();
                pluginInfoList = gson.fromJson(params, new TypeToken<List<SimplePluginInfo>>() {
                }.getType());
            } catch (Exception e) {
                Logger.e(TAG, "receiveOnePacketCommand, parse exception =" + e.getMessage());
            }
        }else if (command == 1054) {
            //对方已确认接收到来自本东的消息，工具可将此消息删除
            Logger.info(TAG, "receiveOnePackageCommand MESSAGE_RECEIVED_CONFIRM, paired phone received: " + Arrays.toString(args) + ",param:" + params);

            // 1054 通知工具该命令已被处理
            int cmdCode = -1;
            // A null or empty args array or a non-numeric first arg is caught here and leaves
            // cmdCode at -1, so nothing is passed to the host.
            try {
                cmdCode = Integer.parseInt(args[0]);
            } catch (Exception ex) {
                Logger.info(TAG, "parseCommand ,exception:" + ex);
            }
            if (cmdCode != -1) {
                // The text after the first "&_&" is the original params that the peer echoed back;
                // for params "1051&_&x&_&NCS" the rebuilt command is 1051 with message "x&_&NCS".
                String msg = params.substring(params.indexOf("&_&")+3);
                CommandMessage cmdMsg = MessageFactory.INSTANCE.createStringCommand(cmdCode, msg);
                host.onCommandReceived(cmdMsg);
            }

        } else if (command == 1055) {
            Gson gson = new Gson();
            appDataNames = gson.fromJson(params, new TypeToken<List<String>>() {
            }.getType());
            Logger.d(TAG, "receiveOnePacketCommand TRANSFER_APPLICATION_DATA_LIST:" + appDataNames);
            // A filter supplied by a subclass is removed by name before it is added, so the chain
            // never holds two copies after repeated 1055 commands.
            PriorityInstallApkFilter filter = createInstallApkFilter(host);
            if (filter != null) {
                host.getFilterChain().remove(filter.getName());
                host.getFilterChain().addFilter(filter.getName(), filter);
            }
        }
        // The acknowledgement carries the received code and params joined by "&_&", the format
        // that the 1054 branch above takes apart on the other side.
        if (mSupportMessageResend && command != 1054
                && args!=null && args.length>=2
                && args[args.length-1].equals("NCS")) {
            //收到对方的命令，需发送命令通知对方以移除减缓列表
            Logger.info(TAG, "receiveOnePackageCommand receive NCS command: " + command + " , args:" + Arrays.toString(args));
            CommandMessage msg = MessageFactory.INSTANCE.createStringCommand(1054, command+"&_&"+params);
            host.onConfigChanged(msg);
        }

        // Every command, including those handled above, is then forwarded unchanged to the chain.
        CommandMessage message = messageFactory.createStringCommand(command, params);
        FilterChain chain = host.getFilterChain();
        Context context = host.getContext();
        if (chain != null) {
            try {
                chain.onFileReceived(message, context);
            } catch (Exception e) {
                chain.onError(null, null, context, e);
            }
        }
    }

    /**
     * Wraps the packet's code and name into a CommandMessage and passes it to the chain's
     * onMessage; chain errors go to onError.
     */
    public void sendOnePacketCommand(PacketCommand packetCommand) {
        int command = packetCommand.getCode();
        Logger.d(TAG, "sendOnePacketCommand: command = " + packetCommand);
        String params = packetCommand.getName();
        CommandMessage message = messageFactory.createStringCommand(command, params);
        FilterChain chain = host.getFilterChain();
        Context context = host.getContext();
        if (chain != null) {
            try {
                chain.onMessage(message, context);
            } catch (Exception e) {
                chain.onError(null, null, context, e);
            }
        }
    }

    /**
     * Wraps one FileInfo into a single-entry map keyed by its token, copying its file count, so a
     * single file uses the same chain call as a batch.
     */
    public void sendFileInfo(FileInfo fileInfo) {
        HashMap<String, Filter.PendingFiles> pendingFiles = new HashMap<>();
        Filter.PendingFiles entry = new Filter.PendingFiles();
        entry.fileCount = fileInfo.getFileCount();
        entry.fileInfos = new ArrayList<>();
        entry.fileInfos.add(fileInfo);
        pendingFiles.put(fileInfo.getToken(), entry);
        sendFileInfoMap(pendingFiles);
    }

    public void sendFileInfoMap(HashMap<String, Filter.PendingFiles> fileInfoMap) {
        FilterChain chain = host.getFilterChain();
        Context context = host.getContext();
        if (chain != null) {
            try {
                chain.onPluginMap(fileInfoMap, context);
            } catch (Exception e) {
                chain.onError(null, null, context, e);
            }
        }
    }

    /**
     * Shares the monitor with closeMinaSession, so a new session cannot be set halfway through a
     * close.
     */
    public synchronized void setSession(IoSession session) {
        this.session = session;
    }

    public boolean isConnecting() {
        return state == 1;
    }

    public boolean isMtpSupported() {
        return mtpSupported;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * MessageCache is static, so this switch affects every instance in the process.
     */
    @Override
    public void setAutoSync(boolean autoSync) {
        if (autoSync) {
            MessageCache.enableCache();
        } else {
            MessageCache.disableCache();
        }
    }

    @Override
    public void setCallback(BackupPluginHost callback) {

    }

    /**
     * Marks state 3 (destroyed) and inactive; clearing the static MessageCache also drops paths
     * cached through any other instance.
     */
    @Override
    public void destroy() {
        Logger.info(TAG, "destroy");
        state = 3;
        active = false;
        MessageCache.clearAll();
        pendingMessages.clear();
    }

    // overridden by subclasses
    public String encryptPayload(String cmd) {
        throw null;
    }

    /**
     * Dispatches one outgoing message by its runtime type; null and types other than the three
     * below are ignored.
     */
    @Override
    public void setListener(AbstractSender message) {
        if (message == null) {
            return;
        }
        if (message instanceof CommandMessage) {
            CommandMessage command = (CommandMessage) message;
            // Bit 16 marks a positive priority and bit 0x100 an encrypted payload; priority 1 with
            // encryption gives 0x110.
            int flags = 0;
            if(command.getPriority() > 0) {
                flags = flags | 16;
            }
            // Queued for resend with the plain command object, before encryption.
            addToResendQueue(command);
            String params = command.getArgsString();
            if (encryptedCommandIds.contains(command.getCommand())) {
                String encrypt = encryptPayload(params);
                // If encryption returns null or empty, the plain args are sent without bit 0x100
                // and the failure is only logged.
                if (!TextUtils.isEmpty(encrypt)) {
                    params = encrypt;
                    flags = flags | 0x100;
                } else {
                    Logger.e(TAG, "sendCommandOrFile " + command.getCommand() + " need cypher but key is empty");
                }
            }
            connect2(command.getCommand(), params, flags);
        } else if (message instanceof FileMessage) {
            FileMessage fileMsg = (FileMessage) message;
            // MessageCache chooses the path. The first time a target path is seen it is recorded
            // and createFileInfo attaches a FileInfo to the message. When the same path comes
            // again while recorded, the entry is removed and a FileInfo built with the remote
            // version goes straight to the chain. With the cache disabled, every message takes the
            // first path and nothing is recorded.
            if (MessageCache.consumeCached(fileMsg.getTargetPath())) {
                FileInfo info = buildFileInfo(fileMsg, getVersion());
                sendFileInfo(info);
                if (DebugFlags.VERBOSE) {
                    Logger.d(TAG, "sendCommandOrFile, do not sent twice, file:" + fileMsg.getTargetPath());
                }
            } else {
                MessageCache.cache(fileMsg.getTargetPath());
                FileInfo info = createFileInfo(fileMsg);
                if (info != null) {
                    fileMsg.setFileInfo(info);
                    // Reference comparison: the FileInfo must wrap the same File object as the
                    // message, and a mismatch is only logged.
                    if (fileMsg.getFile() != info.getFile()) {
                        Logger.e(TAG, "sendFileMessage error, fileMsg.getFile() != fileInfo.getFile()");
                    }
                } else {
                    Logger.w(TAG, "sendFileMessage warning, fileInfo == null");
                }
            }
        } else if (message instanceof DelegatingFileWriter) {
            // The paired version is attached before sendMessage, which does nothing in this class.
            DelegatingFileWriter backupMessage = (DelegatingFileWriter) message;
            backupMessage.setPairedVersion(getVersion());
            sendMessage(backupMessage);
        }
    }

    public void sendMessage(DelegatingFileWriter message) {

    }

    // overridden by subclasses
    @Override
    public void connect2(int command, String params, int flag){
        throw null;
    }

    /**
     * Returns null here, so the first-time file path only logs a warning and attaches nothing.
     */
    public FileInfo createFileInfo(FileMessage fileMsg) {
        return null;
    }

    @Override
    public List<SimpleAppInfo> getApps() {
        return appInfoList;
    }

    @Override
    public List<SimplePluginInfo> getPluginInfos() {
        return pluginInfoList;
    }

    @Override
    public boolean isConnected() {
        return state == 2;
    }

    @Override
    public List<String> getPaths() {
        return appDataNames;
    }

    @Override
    public Version getVersion() {
        return remoteVersion;
    }

    @Override
    public void setPaths(List<String> list) {
        this.appDataNames = list;
    }

    @Override
    public Version getRemoteVersion() {
        return localVersion;
    }

    /**
     * Process-wide set of target paths already seen, split into four buckets by PathClassifier:
     * "64" for data, "32" for apk, "96" for internal and "128" for SD, tested in that order so the
     * first match wins. Paths that cannot be classified are never recorded, so consumeCached
     * returns false for them.
     */
    public static class MessageCache {

        /**
         * When false, cache does nothing and consumeCached returns false.
         */
        public static boolean enabled;
        public static final HashMap<String, ConcurrentHashMap<String, Object>> cache = new HashMap<>();
        public static final Object placeholder = new Object();

        static {
            // The outer map is only read after this block and only the inner concurrent maps
            // change, so a plain HashMap is enough for the buckets.
            cache.put(String.valueOf(32), new ConcurrentHashMap<>());
            cache.put(String.valueOf(64), new ConcurrentHashMap<>());
            cache.put(String.valueOf(96), new ConcurrentHashMap<>());
            cache.put(String.valueOf(128), new ConcurrentHashMap<>());
        }

        public static void clearAll() {
            for (ConcurrentHashMap<String, Object> value : cache.values()) {
                value.clear();
            }
        }

        /**
         * Removes the path from its bucket and reports whether it was there; the identity check
         * against placeholder works because cache stores only that object. A second call for the
         * same path returns false until the path is cached again.
         */
        public static boolean consumeCached(String targetPath) {
            if (!enabled) {
                return false;
            }
            String key = null;
            PathClassifier.PathInfo pathInfo = PathClassifier.classify(targetPath);
            if (pathInfo != null) {
                if (PathClassifier.isData(pathInfo.type)) {
                    key = String.valueOf(64);
                } else if (PathClassifier.isApk(pathInfo.type)) {
                    key = String.valueOf(32);
                } else if (PathClassifier.isInternal(pathInfo.type)) {
                    key = String.valueOf(96);
                } else if (PathClassifier.isSd(pathInfo.type)) {
                    key = String.valueOf(128);
                }
            }
            return key != null && placeholder == cache.get(key).remove(targetPath);
        }

        /**
         * Uses the same bucket choice as consumeCached, so a path is always removed from the
         * bucket it was stored in.
         */
        public static void cache(String targetPath) {
            if (!enabled) {
                return;
            }
            String key = null;
            PathClassifier.PathInfo pathInfo = PathClassifier.classify(targetPath);
            if (pathInfo != null) {
                if (PathClassifier.isData(pathInfo.type)) {
                    key = String.valueOf(64);
                } else if (PathClassifier.isApk(pathInfo.type)) {
                    key = String.valueOf(32);
                } else if (PathClassifier.isInternal(pathInfo.type)) {
                    key = String.valueOf(96);
                } else if (PathClassifier.isSd(pathInfo.type)) {
                    key = String.valueOf(128);
                }
            }
            if (key != null) {
                cache.get(key).put(targetPath, placeholder);
            }
        }

        public static void disableCache() {
            enabled = false;
        }

        public static void enableCache() {
            enabled = true;
        }
    }
}
