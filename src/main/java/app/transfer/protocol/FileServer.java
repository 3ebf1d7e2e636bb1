/*
 * Receives transferred data on this device by running two listeners. A plain ServerSocket hands
 * each accepted connection to a SaveFileTask, which parses a framed stream of file headers and
 * bodies onto disk. An Apache MINA acceptor exchanges command packets and keep-alives with the
 * sender. Control funnels through one HandlerThread: start() creates it and posts
 * MSG_START_FILE_SERVER, MINA callbacks and SaveFileTask post received commands and finished files
 * to it, and destroy() posts MSG_STOP_FILE_SERVER. That thread also collects per-channel indices
 * of received items in confirmIndexMap and sends them back every 500 ms as command 1002, while a
 * broken session leads through fireSocketBroken to prepareReconnect, which closes sessions and
 * sockets but leaves both listeners bound.
 */
package app.transfer.protocol;

import app.json.JsonUtils;
import app.clone.filter.DebugFlags;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.usercenter.accountsdk.utils.GsonUtil;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.SimplePluginInfo;
import com.oplus.backuprestore.compat.codebook.CodeBookCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.feature.FeatureCompat;
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.utils.TaskExecutorManager;
import com.oplus.foundation.utils.Version;
import com.oplus.mtp.MTPManager;
import com.oplus.mtp.MtpSendInfo;
import com.oplus.melsaren.connect.WifiAp;
import com.oplus.melsaren.db.MelsaRenDatabase;
import com.oplus.melsaren.feature.FeatureConfig;
import com.oplus.melsaren.feature.RandomPortFeature;
import com.oplus.melsaren.file.pathconvert.PathMigrateCompat;
import com.oplus.melsaren.file.transfer.DataLostException;
import com.oplus.melsaren.file.transfer.FileInfo;
import com.oplus.melsaren.file.transfer.FileWorkManager;
import com.oplus.melsaren.filter.PriorityInstallApkFilter;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.FileMessage;
import com.oplus.melsaren.msg.MessageFactory;
import com.oplus.melsaren.msg.TimeRule;
import com.oplus.melsaren.statistics.UploadOldInstalledAppInfo;
import com.oplus.melsaren.statistics.wifiEvent.WifiStatisticsManager;
import com.oplus.melsaren.utils.StatisticsUtils;

import app.util.AndroidDataFileUtils;
import app.util.CloneCacheUtils;
import app.util.SessionWriteUtils;
import app.crypto.BackupCrypto;
import app.log.FileUtils2;
import app.log.Logger;
import app.backup.util.StatisticsHelper;
import app.backup.util2.RandomPortUtils;
import app.backup.util2.VersionUtils;
import app.backup.util2.WeakReferenceHandler;
import app.restore.ApplicationBRUtils;
import app.restore.RestoreServiceConnection;
import app.remaintime.RemainTimeManager;
import app.filter.FilterChain;
import app.settingitem.SettingItemsRestoreManager;
import app.clone.filter.CloneFeatureUtils;
import app.clone.filter.MelsaRenFeatureConfig;
import pathmigrate.MigrateFile;
import app.database.UpdatePath;
import plugin.process.AbsPluginProcessor;
import untar.TarFileTaskManager;
import untar.UnTarFileTaskManager;
import mtp.MtpListener;
import mtp.ReceiveCallback;
import mtpstate.MtpStateCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.util.ConcurrentHashSet;
import org.jetbrains.annotations.NotNull;
import app.clone.filter.DebugFlags;

/**
 * One process-wide receiver obtained through getInstance; it is also the MTP listener and receive
 * callback, so MTP state and file events arrive at the same object that owns the sockets.
 */
@SuppressLint("LogConditional")
public class FileServer extends BaseFileTransfer implements MtpListener, ReceiveCallback {
    /**
     * Read once at class load, so changing the logger's debug setting later does not change this
     * value.
     */
    public static final boolean isDebugEnabled = Logger.isDebugEnabled();

    /**
     * Shared by the handler thread for the confirm-index JSON and by onConnected for the outgoing
     * info lists; a Gson instance can be shared across threads.
     */
    public static final Gson GSON = new Gson();

    /**
     * Volatile so the unsynchronized first check in getInstance sees an instance that was fully
     * built inside the synchronized block.
     */
    public static volatile FileServer sInstance = null;
    private static final String TAG = "FileServer";
    private static final String SOCKET_TAG = "FileSocketServer";

    // 异步消息
    private static final int MSG_START_FILE_SERVER = 1;
    private static final int MSG_STOP_FILE_SERVER = 2;
    private static final int MSG_SEND_MSG = 3;
    private static final int MSG_SERVER_SESSION_CLOSE = 4;
    private static final int MSG_CONNECTED = 5;
    private static final int MSG_RECEIVEED_MSG = 6;
    private static final int MSG_SENT_MSG_OVER = 7;
    private static final int MSG_RECEIVE_ONE_FILE = 8;
    /**
     * Removed again in sessionOpened, so a broken-connection report still waiting in the queue is
     * dropped when a new client session opens first.
     */
    private static final int MSG_SOCKET_EXEPTION = 10;
    private static final int MSG_SEND_CONFIRM_INDEX = 11;
    private static final int MSG_MTP_STATE_CHANGED = 12;
    private static final int MSG_MTP_INIT = 13;

    // 包类型
    private static final int PACKET_TYPE_CMD = 4096;
    /**
     * The same two values appear as the flag word of each raw-socket record prefix in
     * SaveFileTask.saveFile, where 8192 starts a file record and 4096 is handled as a command.
     */
    private static final int PACKET_TYPE_FILE = 8192;

    /**
     * Maps a channel id or sending socket index to the retry counts or in-socket file indices
     * received on it. It is written and flushed only inside AsyncMessageHandler, so it stays on
     * the handler thread, and it is cleared after each flush.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, ArrayList<Integer>> confirmIndexMap = new HashMap<>();
    /**
     * Set true by MSG_CONNECTED and back to false by the first MSG_SOCKET_EXEPTION, so
     * onConnectionException runs once per connection; MTP state is forwarded to the sender only
     * while it is true.
     */
    public boolean sendEnabled;
    /**
     * Becomes true only after both listeners have bound in startInner; SaveFileTask keeps reading
     * only while it is true, and the accept loop ends when it sees false.
     */
    public volatile boolean socketServerStarted;
    /**
     * Drives the accept loop and decides in refreshMtpServer whether the MTP server is started or
     * stopped; release clears it.
     */
    public volatile boolean fileSocketServerRunning;
    public SocketServerThread fileSocketServerThread;
    /**
     * Collects each MINA session that delivered a non-null file packet; the code here only adds to
     * it.
     */
    public final ConcurrentLinkedDeque<IoSession> sessions = new ConcurrentLinkedDeque<>();
    /**
     * Counts startInner attempts since the last success and is reset on success and in stopInner,
     * not in start(). From the third failed attempt on, the retry asks for the alternate port, and
     * retries stop once it exceeds five, so one run makes at most six attempts spaced 5 seconds
     * apart.
     */
    public int startRetryCount = 0;
    public ServerSocket serverSocket;
    public NioSocketAcceptor acceptor;
    /**
     * Tasks reading from accepted raw sockets. The list itself is the lock guarding the add in the
     * accept loop, the removal in SaveFileTask.run and the bulk close in closeSockets; the accept
     * loop refuses a socket and ends once more than 351 tasks are held.
     */
    public final ArrayList<SaveFileTask> saveFileTasks = new ArrayList<>(7);
    /**
     * Holds tasks whose socket still reported open after the close in SaveFileTask.run, so
     * closeSockets can close them again; guarded by its own monitor.
     */
    public final ArrayList<SaveFileTask> tmpSaveFileTasks = new ArrayList<>();
    /**
     * Runs receiveOneFile in the background for each MSG_RECEIVE_ONE_FILE so the filter chain does
     * not block the handler thread; created in start() and shut down and cleared in stopInner.
     */
    public FileWorkManager fileWorkManager;
    /**
     * Real save paths of finished non-tar files larger than TarFileTaskManager's small-file size;
     * saveFile checks it so that bytes for a path already listed are not added to the
     * remaining-time count again. Cleared in start() and stopInner.
     */
    public final ConcurrentHashSet<String> pendingFilePaths = new ConcurrentHashSet<>();
    /**
     * Unbounded cached pool that runs one SaveFileTask per accepted raw socket and is also handed
     * to the MTP server; threads are named SaveFileTask1, SaveFileTask2 and so on.
     */
    public final ExecutorService saveFileExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        public int threadCount;

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "SaveFileTask" + ++threadCount);
        }
    });
    /**
     * When above 50 it forces a confirm-index flush even inside the 2-second window; each flush
     * resets it to 0.
     */
    public int retryCount;
    /**
     * System.nanoTime() of the last confirm-index flush; the handler compares it against
     * 2000000000 ns, which is 2 seconds.
     */
    public long lastConfirmTime;
    // 使用开启读写
    public boolean useSessionSaveFile = SessionWriteManagerCompat.getInstance().isSupported();

    /**
     * Created on first use in createInstallApkFilter and reused by later calls.
     */
    public PriorityInstallApkFilter priorityInstallApkFilter;

    /**
     * Accept loop for the raw file socket, started in startInner after serverSocket is bound and
     * ended by clearing fileSocketServerRunning and closing serverSocket.
     */
    public class SocketServerThread extends Thread {

        public SocketServerThread() {
        }

        /**
         * A thread blocked in ServerSocket.accept is not woken by an interrupt; closeSocketServer
         * closes the server socket first, which makes accept throw, and only then interrupts this
         * thread.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            Logger.warn(SOCKET_TAG, "interrupt");
        }

        @Override
        public void run() {
            Logger.info(SOCKET_TAG, "run: mFileSocketServerRunning = " + fileSocketServerRunning);
            // Starts or stops the MTP server to match fileSocketServerRunning, which startInner
            // sets to true just before starting this thread.
            refreshMtpServer();
            Socket socket;
            // An exception from accept, including the SocketException raised once serverSocket is
            // closed, is caught below and the loop checks the flag again.
            while (fileSocketServerRunning) {
                socket = null;
                try {
                    socket = serverSocket.accept();
                    // Linger on with timeout 0 makes close reset the connection and discard unsent
                    // data instead of waiting for a graceful shutdown.
                    socket.setSoLinger(true, 0);
                    if (DebugFlags.debug) {
                        Log.i(SOCKET_TAG, "run Accepted : " + socket + "\n" +
                                "Channel : " + socket.getChannel() + "\n" +
                                "RemoteSocketAddress : " + socket.getRemoteSocketAddress() + "\n" +
                                "InetAddress : " + socket.getInetAddress());
                    }
                    // Loopback peers are refused and the loop goes on to accept the next
                    // connection.
                    if (socket.getInetAddress() != null && socket.getInetAddress().isLoopbackAddress()) {
                        Logger.error(SOCKET_TAG, "run error, is local address. Continue!");
                        socket.close();
                    } else {
                        // Holding the list lock makes the started check, the size check and the
                        // add one step with respect to closeSockets and SaveFileTask removing
                        // itself.
                        synchronized (saveFileTasks) {
                            // Returning here ends the accept loop itself, not just this one
                            // connection.
                            if (!socketServerStarted) {
                                Logger.warn(SOCKET_TAG, "run twice, mSocketServerStarted == false, return");
                                socket.close();
                                return;
                            }
                            // With 352 tasks already held the check is true, the new socket is
                            // closed and the accept loop ends; with 351 held the task is still
                            // added.
                            if (saveFileTasks.size() > 351) {
                                Logger.warn(SOCKET_TAG, "run error, mSaveFileTasks reach max, return");
                                socket.close();
                                return;
                            }
                            // The task is registered before it is submitted, so closeSockets can
                            // close its socket even before the pool starts running it.
                            SaveFileTask saveFileTask = new SaveFileTask(socket);
                            saveFileTasks.add(saveFileTask);
                            Logger.notice(SOCKET_TAG, "run mSaveFileTasks.size = " + saveFileTasks.size());
                            saveFileExecutor.execute(saveFileTask);
                        }
                    }
                } catch (Exception e) {
                    Logger.info(SOCKET_TAG, "run FileSocketServer Exception. " + e.getMessage());
                    if (socket != null) {
                        try {
                            Logger.info(SOCKET_TAG, "run FileSocketServer Exception, close socket.");
                            socket.close();
                        } catch (Exception e2) {
                            Logger.error(SOCKET_TAG, "run FileSocketServer Exception. Close socket exception. " + e2.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Apache MINA callbacks for the command channel; it counts open sessions so that a connection
     * is reported broken only when the current session goes away with no other session left.
     */
    public class SessionHandler extends IoHandlerAdapter {
        public final AtomicInteger liveSessionCount = new AtomicInteger();

        public SessionHandler() {
        }

        @Override
        public void sessionCreated(IoSession session) throws Exception {
            // Counted before the loopback check, and taken back right away when the session is
            // refused as local.
            liveSessionCount.incrementAndGet();
            super.sessionCreated(session);
            Log.i(TAG, "sessionCreated");
            if (session != null && isLocalAddress(session.getRemoteAddress())) {
                Logger.error(TAG, "sessionCreated is local error, return");
                session.closeNow();
                liveSessionCount.decrementAndGet();
            }
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            final int liveSessionNum;
            // The count is floored at zero. With two live sessions, closing the current one leaves
            // 1 and nothing is reported; closing the last posts MSG_SERVER_SESSION_CLOSE and, if
            // it was the current session, reports the break with code -2.
            if (liveSessionCount.get() > 0) {
                liveSessionNum = liveSessionCount.decrementAndGet();
            } else {
                liveSessionNum = 0;
            }
            Log.i(TAG, "sessionClosed liveSessionNum = " + liveSessionNum);
            final Handler handler = FileServer.this.handler;
            if (liveSessionNum == 0 && handler != null) {
                Logger.info(TAG, "sessionClosed, MSG_SERVER_SESSION_CLOSE");
                handler.sendEmptyMessage(MSG_SERVER_SESSION_CLOSE);
            }
            if (session == FileServer.this.session && liveSessionNum == 0) {
                fireSocketBroken(-2);
            }
            super.sessionClosed(session);
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            Log.i(TAG, "client connect " + session.getRemoteAddress());
            final Handler handler = FileServer.this.handler;
            // A new client cancels any queued socket-exception report before it is handled.
            if (handler != null) {
                handler.removeMessages(MSG_SOCKET_EXEPTION);
            }
            super.sessionOpened(session);
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
            super.sessionIdle(session, status);
            if (DebugFlags.idleLog) {
                Log.d(TAG, "sessionIdle");
            }
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            Packet p = (Packet) message;
            // Command packets and file-announcement packets take separate paths; each ends in the
            // adapter's messageReceived except the early return for a null FileInfo.
            switch (p.getType()) {
                case PACKET_TYPE_CMD -> {
                    if (DebugFlags.debug && !CloneCacheUtils.isWrappedErrorCode(p)) {
                        Logger.debug(TAG, "messageReceived: " + p);
                    }
                    Handler handler = FileServer.this.handler;
                    final PacketCommand cmd = (PacketCommand) p.getPayload();
                    // Code 0 is the handshake: the session becomes the current one and is marked
                    // for keep-alive, MSG_CONNECTED carries the command name that initCryptConfig
                    // parses, and the confirm-index cycle restarts. The handshake command is then
                    // also queued below as an ordinary received command.
                    if (cmd.getCode() == 0) {
                        // 握手成功
                        setSession(session);
                        FileServer.this.session.setAttribute("keep_alive", Boolean.TRUE);
                        if (handler != null) {
                            Message handShakeMsg = handler.obtainMessage(MSG_CONNECTED);
                            handShakeMsg.obj = cmd.getName();
                            handler.sendMessage(handShakeMsg);
                            // Removing before sending keeps a single MSG_SEND_CONFIRM_INDEX chain
                            // alive, since each run reschedules itself.
                            handler.removeMessages(MSG_SEND_CONFIRM_INDEX);
                            handler.sendEmptyMessage(MSG_SEND_CONFIRM_INDEX);
                        }
                    }
                    if (handler != null) {
                        // Every command, the handshake included, goes to the handler thread, where
                        // it is decrypted if needed, processed, and its retry count recorded for
                        // confirmation.
                        handler.sendMessage(handler.obtainMessage(MSG_RECEIVEED_MSG, cmd));
                    }
                }
                case PACKET_TYPE_FILE -> {
                    // A null FileInfo returns early and skips the adapter's messageReceived.
                    FileInfo fileInfo = (FileInfo) p.getPayload();
                    if (DebugFlags.verbose) {
                        Logger.verbose(TAG, "messageReceived PACKET_TYPE_FILE fileInfo = " + fileInfo);
                    }
                    if (fileInfo == null) {
                        Logger.info(TAG, "messageReceived fileInfo is null ,skip " + p);
                        return;
                    }
                    sessions.add(session);
                    // The FileInfo is kept on the session; only a zero-length file is handed on
                    // right here, and handleReceiveFile removes the attribute again.
                    session.setAttribute(AttributeKeys.fileInfoKey, fileInfo);
                    if (fileInfo.getLength() == 0) {
                        if (DebugFlags.verbose) {
                            Logger.verbose(TAG, "messageReceived PACKET_TYPE_FILE handleReceiveFile fileInfo = " + fileInfo);
                        }
                        handleReceiveFile(session, fileInfo);
                    }
                }
            }
            super.messageReceived(session, message);
        }

        public final boolean isLocalAddress(SocketAddress remoteAddress) {
            return (remoteAddress != null && remoteAddress.toString().startsWith("/127.0"));
        }

        @Override
        public void messageSent(IoSession session, Object message) throws Exception {
            super.messageSent(session, message);
            // Only command packets are forwarded as MSG_SENT_MSG_OVER, carrying the whole Packet;
            // the handler unwraps it and calls sendOnePacketCommand.
            if (message instanceof Packet) {
                Packet p = (Packet) message;
                if (p.getPayload() instanceof PacketCommand) {
                    PacketCommand command = (PacketCommand) p.getPayload();
                    if (DebugFlags.debug && !CloneCacheUtils.isErrorCode21Or22(command)) {
                        Logger.debug(TAG, "messageSent: " + command);
                    }
                    Handler handler = FileServer.this.handler;
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(MSG_SENT_MSG_OVER, message));
                    }
                }
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
            super.exceptionCaught(session, cause);
            Log.w(TAG, "exceptionCaught: " + cause);
            // A DataLostException is recognised only when it is the direct cause of the caught
            // throwable.
            boolean dataLost = (cause.getCause() != null && cause.getCause() instanceof DataLostException);
            if ((cause instanceof SocketException) || cause instanceof IOException || dataLost) {
                Log.i(TAG, "exceptionCaught, sendResetMessage");
                // Errors on sessions other than the current one are only logged; for the current
                // one the live count is decremented, not below zero, and the break is reported
                // with code -2.
                if (session == FileServer.this.session) {
                    if (this.liveSessionCount.get() > 0) {
                        final int liveSessionNum = this.liveSessionCount.decrementAndGet();
                        Log.e(TAG, "exceptionCaught liveSessionNum = " + liveSessionNum);
                    }
                    fireSocketBroken(-2);
                }
            }
        }

        /**
         * Posts the file for processing on the handler thread, then drops the session's FileInfo
         * attribute; a null FileInfo or a missing handler skips only the post.
         */
        public final void handleReceiveFile(final IoSession session, final FileInfo fileInfo) {
            if (DebugFlags.verbose) {
                Logger.verbose(TAG, "handleReceiveFile fileInfo = " + fileInfo);
            }
            final Handler handler = FileServer.this.handler;
            if (fileInfo != null && handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_RECEIVE_ONE_FILE, fileInfo));
            }
            session.removeAttribute(AttributeKeys.fileInfoKey);
        }
    }

    /**
     * Called when a keep-alive reply does not arrive in time; the break is reported with code -1
     * only for the current session, while the statistics event is recorded for any session.
     */
    public class KeepAliveTimeoutHandler implements KeepAliveRequestTimeoutHandler {
        public KeepAliveTimeoutHandler() {
        }

        @Override
        public void keepAliveRequestTimedOut(KeepAliveFilter keepAliveFilter,
                                             IoSession ioSession) throws Exception {
            Log.w(TAG, "keepAliveRequestTimedOut: " + ioSession);
            if (ioSession == session) {
                fireSocketBroken(-1);
            }
            WifiStatisticsManager.getInstance().addEvent(224);
            StatisticsUtils.addOp(new StatisticsUtils.OpFlow(224).setIsKeyOp(true).setTag("FileServer exceptionCaught"));
            if (DebugFlags.debug) {
                Log.d(TAG, "keepAliveRequestTimedOut, sendResetMessage ");
            }
        }
    }

    public FileServer(AbsPluginProcessor host) {
        super(host);
    }

    /**
     * Double-checked lazy creation: the host matters only for the first successful creation, and a
     * call with a null host before any instance exists returns null.
     */
    public static FileServer getInstance(AbsPluginProcessor host) {
        if (sInstance == null) {
            synchronized (FileServer.class) {
                if (sInstance == null && host != null) {
                    sInstance = new FileServer(host);
                }
            }
        }
        return sInstance;
    }


    /**
     * Relative transfers are not added to the receive-byte count here; a file carrying the untar
     * flag is handed to UnTarFileTaskManager together with the file MTP wrote.
     */
    public void onMtpFileReadComplete(@NotNull MtpSendInfo mtpSendInfo, boolean isRelative, File fileMtpResult) {
        if (!isRelative) {
            RemainTimeManager.addReceiveBytes(mtpSendInfo.getMLength(), true);
        }
        if (FileInfo.isUntarFlag(mtpSendInfo.getMFlag())) {
            Logger.info(TAG, "onOneFileReadByMtp addUnTarFile len=" + mtpSendInfo.getMLength());
            UnTarFileTaskManager.getInstance().addMtpFile(mtpSendInfo, fileMtpResult);
        }
    }

    /**
     * Posts MSG_SOCKET_EXEPTION with the code in arg1, then closes the MINA session and raw
     * sockets synchronously on the calling thread. Codes used in this class are -1 for a
     * keep-alive timeout, -2 for a closed or failed session and -4 for a bad string length.
     */
    public final void fireSocketBroken(int errorCode) {
        Logger.info(TAG, "fireSocketBroken, reason = " + errorCode);
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_SOCKET_EXEPTION, errorCode, 0, null));
        }
        prepareReconnect();
    }

    /**
     * When active, XORs every byte of src with 0x10 into dst and returns dst, so 0x41 becomes
     * 0x51; otherwise src comes back unchanged. The whole src array is processed, so dst must be
     * at least as long, else a warning is logged and src is returned undecoded; saveFile passes
     * two 1 MiB arrays, so indices in the result match the buffer.
     */
    public final byte[] decodeBytes(byte[] src, byte[] dst) {
        if (isActive()) {
            if (dst == null || src.length > dst.length) {
                Logger.warn(TAG, "getDecodeByte error");
            } else {
                for (int i = 0; i < src.length; i++) {
                    dst[i] = (byte) (src[i] ^ 0x10);
                }
                return dst;
            }
        }
        return src;
    }

    /**
     * Reads a 4-byte length and then that many UTF-8 bytes from the buffer's position. Lengths 1
     * to 10239 are accepted; 0, a negative value or 10240 and above report the connection broken
     * with code -4 and return null, with only the length consumed.
     */
    public final String readString(ByteBuffer in) {
        int length = in.getInt();
        if (DebugFlags.verbose) {
            Logger.debug(TAG, "getString, length = " + length + ", in.remaining() = " + in.remaining());
        }
        if (length > 0 && length < 10240) {
            byte[] b = new byte[length];
            in.get(b);
            return new String(b, StandardCharsets.UTF_8);
        } else {
            Logger.warn(TAG, "getString, error length =" + length);
            fireSocketBroken(-4);
            return null;
        }
    }

    /**
     * Does nothing without MTP support; a change to state 2 is recorded as a statistics event, and
     * every change goes to the host's filter chain when there is one.
     */
    public final void notifyUsbState(int oldState, int newState) {
        if (!isMtpSupported()) {
            return;
        }
        if (newState == 2) {
            Map<String, String> map = new HashMap<>();
            map.put("state", "2");
            StatisticsHelper.recordEvent(BackupRestoreApplication.getGlobalContext(), "usb_state_change", map);
        }
        FilterChain filterChain = host.getFilterChain();
        if (filterChain != null) {
            filterChain.onUsbStateChanged(oldState, newState, BackupRestoreApplication.getGlobalContext());
        }
    }

    /**
     * Expects a name that MessageFactory.splitArgs turns into at least four parts: stream key,
     * key, IV and a JSON integer list such as "[5,7]" whose values are added to
     * encryptedCommandIds. Fewer parts change nothing, and a null or empty name clears the ids.
     * Ids are added without clearing first, so repeated handshakes accumulate them, and a JSON
     * error is only logged after the key and IV are already set.
     */
    public void initCryptConfig(String msgName) {
        if (!TextUtils.isEmpty(msgName)) {
            String[] param = MessageFactory.splitArgs(msgName);
            if (param != null && param.length >= 4) {
                String streamKey = param[0];
                String keyString = param[1];
                String ivString = param[2];
                BackupCrypto.initReceiveKey(keyString, streamKey);
                BackupCrypto.initReceiveIv(ivString, streamKey);
                try {
                    Logger.info(TAG, "initCryptConfig msg " + param[3]);
                    Type listType = new TypeToken<List<Integer>>() {}.getType();
                    List<Integer> list = new Gson().fromJson(param[3], listType);
                    encryptedCommandIds.addAll(list);
                } catch (Exception e) {
                    Logger.error(TAG, "initCryptConfig " + e.getMessage());
                }
            }
        } else {
            encryptedCommandIds.clear();
        }
    }

    @Override
    public String encryptPayload(String raw) {
        // Outgoing payloads use the same receive key that initCryptConfig installs.
        return BackupCrypto.encryptWithReceiveKey(raw);
    }

    @Override
    public PriorityInstallApkFilter createInstallApkFilter(AbsPluginProcessor host) {
        // One filter is reused, but its 8192 support flag and initFilter are reapplied on every
        // call so it follows the current paired versions.
        if (priorityInstallApkFilter == null) {
            priorityInstallApkFilter = new PriorityInstallApkFilter(host);
        }
        priorityInstallApkFilter.setSupport8192(VersionUtils.bothSupport8192());
        priorityInstallApkFilter.initFilter();
        return priorityInstallApkFilter;
    }

    /**
     * Holds FileServer weakly and runs every message on the server HandlerThread, so sendEnabled,
     * confirmIndexMap, retryCount and lastConfirmTime are touched on that one thread here.
     */
    public static class AsyncMessageHandler extends WeakReferenceHandler<FileServer> {
        public AsyncMessageHandler(FileServer ref, Looper looper) {
            super(ref, looper);
        }

        @Override
        public void onMessage(Message msg, FileServer ref) {
            if (DebugFlags.verbose) {
                Log.d(TAG, "handleMessage what =" + msg.what + ", " + msg.obj);
            }
            final FileServer inst = ref;
            switch (msg.what) {
                // The Boolean tells startInner whether to ask for the alternate random port.
                case MSG_START_FILE_SERVER -> inst.startInner((Boolean) msg.obj);
                case MSG_STOP_FILE_SERVER -> inst.stopInner();
                case MSG_SEND_MSG -> inst.writeMessage((Packet) msg.obj);
                case MSG_CONNECTED -> {
                    // Crypto settings are installed before onConnected, so commands received
                    // afterwards on this connection can be decrypted.
                    inst.sendEnabled = true;
                    inst.initCryptConfig(msg.obj == null ? null : msg.obj.toString());
                    inst.onConnected();
                }
                case MSG_RECEIVEED_MSG -> {
                    PacketCommand raw = (PacketCommand) msg.obj;
                    // Silent commands carry an encrypted name; if decryption yields nothing, the
                    // command is dropped without being processed or added to the confirmation map.
                    if (raw.isSilent()) {
                        String curMsg = BackupCrypto.decryptWithReceiveKey(raw.getName());
                        if (TextUtils.isEmpty(curMsg)) {
                            Logger.error(TAG, "MSG_RECEIVEED_MSG no key found");
                            return;
                        }
                        raw.setName(curMsg);
                    }
                    inst.receiveOnePacketCommand(raw);
                    // Records the command's retry count under its channel id, so the next confirm
                    // flush tells the sender which commands arrived.
                    ArrayList<Integer> list = inst.confirmIndexMap.get(raw.getChannelId());
                    if (list == null) {
                        list = new ArrayList<>();
                        inst.confirmIndexMap.put(raw.getChannelId(), list);
                    }
                    list.add(raw.getRetryCount());
                }
                case MSG_RECEIVE_ONE_FILE -> {
                    FileInfo fileInfo = (FileInfo) msg.obj;
                    // The filter-chain work runs on fileWorkManager while the file's index is
                    // recorded here at once, so the confirmation may go out before that work
                    // finishes.
                    inst.fileWorkManager.doBackgroundSingleWork(() -> inst.receiveOneFile(fileInfo));

                    ArrayList<Integer> list33 = inst.confirmIndexMap.get(fileInfo.getSendSocketIndex());
                    if (list33 == null) {
                        list33 = new ArrayList<>();
                        inst.confirmIndexMap.put(fileInfo.getSendSocketIndex(), list33);
                    }
                    list33.add(fileInfo.getIndexInSocket());
                }
                case MSG_SENT_MSG_OVER -> {
                    Object payloadObject = msg.obj;
                    if (payloadObject instanceof Packet) {
                        Packet packet = (Packet) payloadObject;
                        Object payload = packet.getPayload();
                        if (payload instanceof PacketCommand) {
                            PacketCommand command = (PacketCommand) payload;
                            if (DebugFlags.debug && !CloneCacheUtils.isErrorCode21Or22(command)) {
                                Logger.verbose(TAG, "handleMessage MSG_SENT_MSG_OVER: " + packet);
                            }
                            inst.sendOnePacketCommand(command);
                        }
                    }
                }
                case MSG_SOCKET_EXEPTION -> {
                    // Only the first report after a connection is acted on; later ones are ignored
                    // until MSG_CONNECTED enables sending again.
                    if (!inst.sendEnabled) {
                        return;
                    }
                    inst.sendEnabled = false;
                    inst.onConnectionException(msg.arg1, msg.obj);
                }
                case MSG_SEND_CONFIRM_INDEX -> {
                    // Runs every 500 ms and flushes when more than 2 seconds passed since the last
                    // flush or retryCount exceeds 50. A map {1=[0, 1, 2]} is sent as command 1002
                    // with the argument 0&_&{"1":[0,1,2]}, since Gson writes Integer keys as
                    // strings; an empty map sends nothing but still resets the timer.
                    long now = System.nanoTime();
                    if (now - inst.lastConfirmTime > 2000000000L || inst.retryCount > 50) {
                        inst.lastConfirmTime = now;
                        inst.retryCount = 0;
                        if (inst.confirmIndexMap.size() > 0) {
                            String indexMapString = GSON.toJson(inst.confirmIndexMap);
                            String arg = "0&_&" + indexMapString;
                            Packet data = new Packet(PACKET_TYPE_CMD, new PacketCommand(1002, arg, 0));
                            if (DebugFlags.verbose) {
                                Log.d(TAG, "handleMessage MSG_SEND_CONFIRM_INDEX indexMapString: " + indexMapString);
                            }
                            inst.writeMessage(data);
                            inst.confirmIndexMap.clear();
                        }
                    }
                    // Rescheduled on every run, so the cycle continues until prepareReconnect or
                    // stopInner removes the pending message.
                    this.sendEmptyMessageDelayed(MSG_SEND_CONFIRM_INDEX, 500L);
                }
                case MSG_MTP_STATE_CHANGED -> {
                    Logger.info(TAG, "handleMessage MSG_MTP_STATE_CHANGED");
                    // MTP state goes out as command 3000 with the "old&_&new" text only while the
                    // connection is enabled; otherwise the change is not sent.
                    if (!inst.sendEnabled) {
                        Logger.info(TAG, "handleMessage msg.arg1 not send");
                        return;
                    }
                    inst.writeMessage(new Packet(PACKET_TYPE_CMD, new PacketCommand(3000, msg.obj.toString(), 0)));
                }
                case MSG_MTP_INIT -> {
                    // Initialises the MTP manager with a callback that routes state changes to
                    // onMtpStateChanged, then sends the current state straight away.
                    if (inst.isMtpSupported()) {
                        MTPManager.getInstance().init(true, new MtpStateCallback() {
                            @Override
                            public void onStateChanged(int oldStateMTP, int newStateMTP) {
                                super.onStateChanged(oldStateMTP, newStateMTP);
                                inst.onMtpStateChanged(oldStateMTP, newStateMTP);
                            }
                        });
                        inst.sendNewestMtpState();
                    } else {
                        Logger.info(TAG, "handleMessage MTP not support");
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this object; stops the confirm-index cycle and closes the MINA session and
     * every raw socket, but leaves serverSocket and the acceptor bound so the sender can
     * reconnect.
     */
    public synchronized void prepareReconnect() {
        Logger.notice(TAG, "prepareReconnect, close Sessions and Sockets.");
        Handler handler = FileServer.this.handler;
        if (handler != null) {
            handler.removeMessages(MSG_SEND_CONFIRM_INDEX);
        }
        closeMinaSession();
        closeSockets();
    }

    /**
     * Runs on fileWorkManager: wraps the received file in a FileMessage, copies every extra-info
     * entry into it, and passes it to the host's filter chain, routing any exception to the
     * chain's onError.
     */
    public final void receiveOneFile(FileInfo fileInfo) {
        if (DebugFlags.verbose) {
            Logger.debug(TAG, "receiveOneFile" + fileInfo);
        }
        FileMessage msg = messageFactory.createFileMessage(fileInfo.getFile(), fileInfo.getTargetPath(), null, VersionUtils.getPackageName(), fileInfo.getSource());
        msg.setFileInfo(fileInfo);
        Map<String, String> infoMap = fileInfo.getExtraInfo();
        if (infoMap != null) {
            for (Map.Entry<String, String> next : infoMap.entrySet()) {
                msg.putExtra(next.getKey(), next.getValue());
            }
        }
        FilterChain filterChain = host.getFilterChain();
        Context context = host.getContext();
        if (filterChain != null) {
            try {
                filterChain.onFileReceived(msg, context);
            } catch (Exception exception) {
                filterChain.onError(null, null, context, exception);
            }
        }
    }

    /**
     * Sends command 1048 with the collected application info and command 1050 with a trimmed copy
     * of each plugin's info before the base class runs its connected logic; afterwards the state
     * becomes 2 and MTP setup is scheduled.
     */
    @Override
    public void onConnected() {
        Logger.notice(TAG, "onConnected");
        Context context = host.getContext();
        setListener(messageFactory.createStringCommand(1048, GSON.toJson(ApplicationBRUtils.collectInfo(context))));
        List<PluginInfo> pluginInfoList = host.getPluginInfoList();
        List<SimplePluginInfo> simplePluginInfoList = new ArrayList<>();
        // Copies these eight fields of each PluginInfo into the list that command 1050 carries as
        // JSON.
        for (PluginInfo pluginInfo : pluginInfoList) {
            SimplePluginInfo simplePluginInfo = new SimplePluginInfo();
            simplePluginInfo.setClassName(pluginInfo.getClassName());
            simplePluginInfo.setOfficialOSSupport(pluginInfo.isOfficialOSSupport());
            simplePluginInfo.setPackageName(pluginInfo.getPackageName());
            simplePluginInfo.setParentID(pluginInfo.getParentID());
            simplePluginInfo.setThirdSupport(pluginInfo.isThirdSupport());
            simplePluginInfo.setUniqueID(pluginInfo.getUniqueID());
            simplePluginInfo.setUpgradeID(pluginInfo.getUpgradeID());
            simplePluginInfo.setVersion(pluginInfo.getVersion());
            simplePluginInfoList.add(simplePluginInfo);
        }
        setListener(messageFactory.createStringCommand(1050, GSON.toJson(simplePluginInfoList)));
        // Without the access point enabled and with a known paired version, a fresh random port is
        // stored in RandomPortFeature and the current feature config is attached to the paired
        // version.
        if (!WifiAp.getInstance().isApEnabled()) {
            Version version = VersionUtils.getPairedVersion();
            if (version != null) {
                RandomPortFeature feature = RandomPortFeature.INSTANCE;
                feature.setValue(feature.createRandomPort());
                version.setFeatureConfig(FeatureConfig.getFeatureConfig());
            }
        }
        super.onConnected();
        state = 2;
        Handler handler = this.handler;
        if (handler != null) {
            // Any pending MTP init is replaced, and the new one runs 1 second later on the handler
            // thread.
            handler.removeMessages(MSG_MTP_INIT);
            this.handler.sendEmptyMessageDelayed(MSG_MTP_INIT, 1000L);
        }
    }

    /**
     * Replaces any pending state message with one whose old and new parts are both the current MTP
     * state, such as "2&_&2".
     */
    public final void sendNewestMtpState() {
        Logger.info(TAG, "sendNewestMtpState");
        Handler myHandler = FileServer.this.handler;
        if (myHandler != null) {
            myHandler.removeMessages(MSG_MTP_STATE_CHANGED);
            Message msg = myHandler.obtainMessage(MSG_MTP_STATE_CHANGED);
            msg.obj = MTPManager.getInstance().getState() + "&_&" + MTPManager.getInstance().getState();
            myHandler.sendMessage(msg);
        }
    }

    /**
     * After the base class handles the negotiated version, MTP is stopped if it is not supported.
     */
    @Override
    public void onVersionConfirm(final Version version, final Version negotiationVersion) {
        super.onVersionConfirm(version, negotiationVersion);
        if (!isMtpSupported()) {
            MTPManager.getInstance().stop();
        }
    }

    /**
     * Can be called again after a stop: it creates the HandlerThread and FileWorkManager only when
     * missing, clears pendingFilePaths and queues a first start attempt on the primary random
     * port. Clearing socketServerStarted makes startInner run its full bind sequence even if an
     * earlier run succeeded.
     */
    public synchronized void start() {
        Log.i(TAG, "start mAsyncHandler = " + this.handler);
        if (this.handler == null) {
            HandlerThread thread = new HandlerThread("FileServer");
            thread.start();
            Looper serverLooper = thread.getLooper();
            FileServer.this.handler = new AsyncMessageHandler(this, serverLooper);
        }
        if (fileWorkManager == null) {
            fileWorkManager = new FileWorkManager();
        }
        Log.i(TAG, "start mAsyncHandler sendEmptyMessage MSG_START_FILE_SERVER");
        pendingFilePaths.clear();
        final Handler handler = this.handler;
        if (handler != null) {
            socketServerStarted = false;
            Message msg = handler.obtainMessage(MSG_START_FILE_SERVER);
            msg.obj = false;
            handler.sendMessage(msg);
        }
    }

    /**
     * Command 1052 is answered with command 1053 before the base class sees it; the other codes
     * below are handled after the base class.
     */
    @Override
    public void receiveOnePacketCommand(PacketCommand command) {
        final int cmd = command.getCode();
        final String name = command.getName();
        if (1052 == cmd) {
            if (name != null) {
                Logger.info(TAG, "receiveOnePacketCommand CODE_COOK_SECURE_PARAM secure param key length:"
                        + name.length());
            } else {
                Logger.info(TAG, "receiveOnePacketCommand CODE_COOK_SECURE_PARAM secure param key : null");
            }
            // The reply value is looked up through CodeBookCompat using the received name.
            String publicKey = CodeBookCompat.getInstance().getTeeSecureValue(name);
            Logger.info(TAG, "receiveOnePacketCommand CODE_COOK_SECURE_PARAM get publicKey length:"
                    + publicKey.length());
            setListener(messageFactory.createStringCommand(1053, publicKey));
        }
        super.receiveOnePacketCommand(command);
        // For 1000, settings details are sent back as command 1056 only when
        // SettingItemsRestoreManager reports support; the config string is encoded with
        // CloneCacheUtils first.
        if (1000 == cmd) {
            if (SettingItemsRestoreManager.getInstance().isSupported(false, true)) {
                String config = SettingItemsRestoreManager.getInstance().getThirdConfigString();
                String[] settings = {SettingItemsRestoreManager.getInstance().getBrandString(), CloneCacheUtils.encodeString(config, false, false)};
                setListener(messageFactory.createArrayCommand(1056, settings));
            }
        } else if (3001 == cmd) {
            Logger.info(TAG, "receiveOnePacketCommand MSG_MTP_TRANSFER_LIST " + name);
            // Registers the sender's MTP transfer description parsed from the JSON name.
            MtpSendInfo mtpSendInfo = GsonUtil.fromJson(name, MtpSendInfo.class);
            MTPManager.getInstance().addTransferInfo(mtpSendInfo);
        } else if (3000 == cmd) {
            Logger.info(TAG, "receiveOnePacketCommand MSG_MTP_STATE_STATE_CHANGED " + name);
            // Fewer than two split values are ignored; otherwise the first two are parsed as
            // integers and passed to notifyUsbState as old and new state.
            final String[] values = CommandMessage.splitArgs(name);
            if (values == null || values.length < 2) {
                return;
            }
            final int oldStateMTP = Integer.parseInt(values[0]);
            final int newStateMTP = Integer.parseInt(values[1]);
            notifyUsbState(oldStateMTP, newStateMTP);
        } else if (1059 == cmd) {
            String[] values = CommandMessage.splitArgs(name);
            Logger.info(TAG, "receiveOnePacketCommand MSG_ESTIMATE_TIME_RULE " + values[0]);
            // The sender's time rule is compared with the local rule for this device model and the
            // one compareAndReturnNewer picks is installed; without a local rule nothing changes.
            TimeRule otherTimeRule = new Gson().fromJson(values[0], TimeRule.class);
            TimeRule myTimeRule = MelsaRenFeatureConfig.getTimeRule(Build.MODEL);
            if (myTimeRule != null) {
                TimeRule newTimeRule = myTimeRule.compareAndReturnNewer(otherTimeRule);
                RemainTimeManager.setTimeRule(newTimeRule);
            }
        } else if (1061 == cmd) {
            Logger.info(TAG, "receiveOnePacketCommand MSG_OLD_PHONE_SCAN_DETAIL " + name);
            // Commands 1061, 1062 and 1063 each upload the raw name under the key "info" with
            // their own event name.
            HashMap<String, String> map = new HashMap<>();
            map.put("info", name);
            StatisticsUtils.uploadInfoMap("old_phone_scan_info", map);
        } else if (1062 == cmd) {
            Logger.info(TAG, "receiveOnePacketCommand MSG_OLD_PHONE_START_CLONE_INFO " + name);
            HashMap<String, String> map = new HashMap<>();
            map.put("info", name);
            StatisticsUtils.uploadInfoMap("old_phone_start_clone_info", map);
        } else if (1063 == cmd) {
            Logger.info(TAG, "receiveOnePacketCommand MSG_OLD_PHONE_PERFORMANCE_SAMPLING " + name);
            HashMap<String, String> map = new HashMap<>();
            map.put("info", name);
            StatisticsUtils.uploadInfoMap("old_phone_performance_sampling", map);
        } else if (1064 == cmd) {
            final UploadOldInstalledAppInfo uploadOldInstalledAppInfo =
                    (UploadOldInstalledAppInfo) JsonUtils.fromJson(name, UploadOldInstalledAppInfo.class);
            // The app list is marked as new before its map is uploaded.
            uploadOldInstalledAppInfo.setNew(true);
            StatisticsUtils.uploadInfoMap("old_phone_installed_app_list", uploadOldInstalledAppInfo.toMap());
        }
    }

    /**
     * Runs on the handler thread; when not started, it tears down earlier listeners, binds the raw
     * file socket and then the MINA acceptor, and marks success only after both bind. A failure
     * schedules another attempt in 5 seconds under the limits kept in startRetryCount.
     */
    @SuppressLint("SocketBindPort")
    public final void startInner(boolean changeMinaPort) {
        Logger.notice(TAG, "startInner mSocketServerStarted " + socketServerStarted + " ,useSecondRandomPort: "
                + changeMinaPort);
        if (!socketServerStarted) {
            startRetryCount++;
            Logger.notice(TAG, "startInner begin. times = " + startRetryCount);
            release();
            try {
                serverSocket = new ServerSocket();
                // Set before bind, since receive buffers above 64 KiB only take effect on accepted
                // sockets when set on the server socket before binding.
                serverSocket.setReceiveBufferSize(524280);
                serverSocket.setReuseAddress(true);
                // The raw socket asks RandomPortUtils with 2 and the MINA acceptor below with 1,
                // each passing the same changeMinaPort flag.
                serverSocket.bind(new InetSocketAddress(RandomPortUtils.INSTANCE.getRandomPort(2, changeMinaPort)));
                fileSocketServerThread = new SocketServerThread();
                fileSocketServerRunning = true;
                fileSocketServerThread.start();
                // On AOSP builds a system setting is set to 1 here and reset to 0 in release.
                if (DeviceUtilCompat.isAosp) {
                    Settings.System.putInt(host.getContext().getContentResolver(), "phone_clone_running_state", 1);
                }

                // 开始启动mina服务
                acceptor = new NioSocketAcceptor();
                acceptor.setHandler(new SessionHandler());

                // MINA sessions read in 4 KiB chunks, count as idle after 10 seconds without
                // traffic either way, and close with linger 0.
                int bufsize = 4 * 1024;
                acceptor.getSessionConfig().setReadBufferSize(bufsize);
                acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
                acceptor.getSessionConfig().setSoLinger(0);

                // Keep-alive probes go out after 10 seconds idle, and a missing reply after 30
                // seconds calls KeepAliveTimeoutHandler; forwarding keeps idle events reaching
                // SessionHandler.
                KeepAliveFilter kaf = new KeepAliveFilter(new KeepAliveFactory(),
                        IdleStatus.BOTH_IDLE);
                kaf.setForwardEvent(true);
                kaf.setRequestInterval(10);
                kaf.setRequestTimeout(30);
                kaf.setRequestTimeoutHandler(new KeepAliveTimeoutHandler());

                LoggingFilter loggingFilter = new LoggingFilter();
                if (DebugFlags.minaLog) {
                    loggingFilter.setMessageSentLogLevel(LogLevel.DEBUG);
                    loggingFilter.setMessageReceivedLogLevel(LogLevel.DEBUG);
                } else {
                    loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
                    loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
                }
                // Filters run in the order added, so the keep-alive filter sits after the codec
                // and sees decoded packets.
                acceptor.getFilterChain().addLast("filter_log", loggingFilter);
                ProtocolCodecFilter protocolCodecFilter = new ProtocolCodecFilter(new CodecFactory());
                acceptor.getFilterChain().addLast("codec", protocolCodecFilter);
                acceptor.getFilterChain().addLast("keep_alive", kaf);
                acceptor.setReuseAddress(true);
                acceptor.setDefaultLocalAddress(new InetSocketAddress(RandomPortUtils.INSTANCE.getRandomPort(1, changeMinaPort)));

                acceptor.bind();
                // Reached only when both binds succeeded; pending start messages are removed so no
                // queued retry runs the setup again.
                socketServerStarted = true;
                startRetryCount = 0;
                handler.removeMessages(MSG_START_FILE_SERVER);
            } catch (Exception e) {
                socketServerStarted = false;
                Logger.error(TAG, "startInner failed. " + e.getMessage());
            }
            Logger.notice(TAG, "startInner end. result = " + socketServerStarted);
            if (socketServerStarted) {
                InetSocketAddress defaultAddress = acceptor.getDefaultLocalAddress();
                if (defaultAddress != null) {
                    Logger.debug(TAG, "startInner minaP+socketP: " + defaultAddress.getPort() + "0000" + serverSocket.getLocalPort());
                } else {
                    Logger.debug(TAG, "startInner defaultAddress is null!" + "socketP:" + serverSocket.getLocalPort());
                }
            }
            // Checked after the increment: if attempts 1 and 2 fail with false, attempt 3 still
            // uses false, and if it fails its retry asks for the alternate port.
            if (startRetryCount > 2) {
                changeMinaPort = true;
            }
            // Retries while the count is at most 5, so after the sixth failed attempt no more are
            // scheduled.
            if (!socketServerStarted && startRetryCount <= 5) {
                handler.removeMessages(MSG_START_FILE_SERVER);
                Message message = handler.obtainMessage(MSG_START_FILE_SERVER);
                message.obj = changeMinaPort;
                handler.sendMessageDelayed(message, 5000);
            }
        }

        // Runs on every startInner call, started or not; the result of isStarted is discarded.
        TaskExecutorManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppDataServiceCompat.getInstance().isStarted();
            }
        });
    }

    /**
     * Acts only when the MTP feature is enabled; the server is started with the shared save-file
     * pool and this object as listener while the raw socket server runs, and stopped otherwise.
     */
    public final void refreshMtpServer() {
        if (CloneFeatureUtils.isMtpEnabled()) {
            if (fileSocketServerRunning) {
                MTPManager.getInstance().startServer(saveFileExecutor, this);
            } else {
                MTPManager.getInstance().stopServer();
            }
        }
    }

    // 在其它线程被调用
    public final void stopInner() {
        // Runs on the handler thread through MSG_STOP_FILE_SERVER: queued messages are dropped and
        // the handler field is cleared before the looper quits, so the thread ends after this
        // message and later posts through the field are skipped by their null checks. The work
        // manager, listeners and flags are then reset so start() can begin from scratch.
        Logger.notice(TAG, "stopInner begin.");
        MTPManager.getInstance().stop();
        final Handler asyncHandler = this.handler;
        if (asyncHandler != null) {
            asyncHandler.removeCallbacksAndMessages(null);
            Looper looper = asyncHandler.getLooper();
            this.handler = null;
            Logger.notice(TAG, "stopInner, mAsyncHandler = null");
            if (looper != null) {
                looper.quit();
                Logger.notice(TAG, "stopInner, mAsyncHandler.getLooper().quit()");
            }
        }

        if (fileWorkManager != null) {
            fileWorkManager.shutdown();
            fileWorkManager = null;
        }

        release();
        socketServerStarted = false;
        fileSocketServerRunning = false;
        startRetryCount = 0;
        pendingFilePaths.clear();
        Logger.notice(TAG, "stopInner end.");
    }

    /**
     * Closes the MINA session, the acceptor, the raw per-file sockets and the raw server socket in
     * that order, then clears the accept-loop flag; the acceptor and serverSocket fields keep
     * their closed objects until startInner replaces them.
     */
    public final void release() {
        Logger.notice(TAG, "release");
        closeMinaSession();
        closeMinaServer();
        closeSockets();
        closeSocketServer();
        fileSocketServerRunning = false;
        if (DeviceUtilCompat.isAosp) {
            Settings.System.putInt(host.getContext().getContentResolver(), "phone_clone_running_state", 0);
        }
    }

    /**
     * Packets are dropped while no current session is set.
     */
    public final void writeMessage(Packet p) {
        IoSession session = this.session;
        if (session != null) {
            if (DebugFlags.debug) {
                Logger.debug(TAG, "write msg: " + p);
            }

            session.write(p);
        }
    }

    @Override
    public void destroy() {
        // Acts only while the handler exists: the base class is destroyed and a stop is queued
        // behind messages already posted, replacing any pending stop; a call after stopInner only
        // logs.
        Handler handler = this.handler;
        if (handler != null) {
            Logger.notice(TAG, "destroy");
            super.destroy();
            handler.removeMessages(MSG_STOP_FILE_SERVER);
            handler.sendMessage(handler.obtainMessage(MSG_STOP_FILE_SERVER));
            return;
        }
        Log.i(TAG, "destroy, already stopped");
    }


    /**
     * Does not write directly: the packet is queued as MSG_SEND_MSG with the flag in arg1 and
     * written on the handler thread; without a handler it is dropped.
     */
    @Override
    public void connect2(int command, String argument, int flag) {
        Handler handler = this.handler;
        if (handler == null) {
            if (DebugFlags.debug) {
                Log.w(TAG, "write cmd flag, asyncHandler is null");
            }
            return;
        }
        Packet data = new Packet(PACKET_TYPE_CMD, new PacketCommand(command, argument, flag));
        if (DebugFlags.debug) {
            Logger.debug(TAG, "write cmd flag: " + flag + ", " + data);
        }
        handler.sendMessage(handler.obtainMessage(MSG_SEND_MSG, flag, 0, data));
    }

    @Override
    public void onMtpStateChanged(int oldState, int newState) {
        // Ignored without MTP support or when the state did not change; otherwise the filter chain
        // is told, the MTP server is started or stopped, and the latest change replaces any
        // pending state message.
        if (!isMtpSupported()) {
            return;
        }
        if (oldState == newState) {
            return;
        }
        notifyUsbState(oldState, newState);
        refreshMtpServer();
        Handler myHandler = this.handler;
        if (myHandler != null) {
            myHandler.removeMessages(MSG_MTP_STATE_CHANGED);
            Message msg = myHandler.obtainMessage(MSG_MTP_STATE_CHANGED);
            msg.obj = oldState + "&_&" + newState;
            myHandler.sendMessage(msg);
        }
    }

    @Override
    @NonNull
    public String getMtpTargetPath(@NonNull MtpSendInfo mtpSendInfo) {
        // A relative-flagged path is first mapped to the owner user's path. When direct untar is
        // not supported and the extra info sets "untar_file_delay" to "1", the first transfer root
        // plus separator is swapped for the delay root, so with roots "/r" and "/d" the path
        // "/r/x/a.tar" becomes "/d/x/a.tar".
        String targetPath = mtpSendInfo.getMTargetPath();
        if (FileInfo.isRelativeFlagForInternalPath(mtpSendInfo.getMFlag())) {
            targetPath = SDCardUtils.getOwnerUserPath(targetPath);
        }
        if (!FeatureCompat.getInstance().isSupportDirectUntar()
                && "1".equals(mtpSendInfo.getMExtraInfo().get("untar_file_delay"))) {
            PathConstants pathConstants = PathConstants.INSTANCE;
            String rootPath = pathConstants.getTransferRootPath();
            String separator = File.separator;
            return targetPath.replaceFirst(rootPath + separator, pathConstants.getDelayRootPath() + separator);
        }
        return targetPath;
    }

    /**
     * Filters are cleared before unbind and dispose; any exception is logged so release goes on to
     * the raw sockets.
     */
    public final void closeMinaServer() {
        NioSocketAcceptor nioSocketAcceptor = acceptor;
        if (nioSocketAcceptor != null) {
            try {
                Logger.notice(TAG, "closeMinaServer.");
                nioSocketAcceptor.getFilterChain().clear();
                nioSocketAcceptor.unbind();
                nioSocketAcceptor.dispose();
            } catch (Exception e) {
                Logger.error(TAG, "closeMinaServer exception. " + e.getMessage());
            }
        }
        Logger.notice(TAG, "closeMinaServer end");
    }

    /**
     * The server socket is closed first so a blocked accept throws; the thread is then interrupted
     * if alive and the field cleared so startInner makes a new one.
     */
    public final void closeSocketServer() {
        if (this.serverSocket != null) {
            try {
                Logger.notice(TAG, "closeSocketServer.");
                this.serverSocket.close();
            } catch (Exception e) {
                Logger.error(TAG, "closeSocketServer exception. " + e.getMessage());
            }
        }
        if (this.fileSocketServerThread != null) {
            try {
                if (this.fileSocketServerThread.isAlive()) {
                    Logger.notice(TAG, "closeSocketServer interrupt server thread.");
                    this.fileSocketServerThread.interrupt();
                }
            } catch (Exception e) {
                Logger.error(TAG, "closeSocketServer interrupt server thread exception. " + e.getMessage());
            }
        }
        this.fileSocketServerThread = null;
    }

    @Override
    public void onMtpFileSent(@NonNull String filePath, @NonNull MtpSendInfo mtpSendInfo, boolean isRelative, File fileMtpResult) {
        // A filePath of "0" also completes the read bookkeeping; in every case command 3002
        // carries the MTP path and filePath to the sender.
        if ("0".equals(filePath)) {
            onMtpFileReadComplete(mtpSendInfo, isRelative, fileMtpResult);
        }
        String[] params =
                new String[]{mtpSendInfo.getMMtpPath(), filePath};
        sendCommand(3002, params);
    }

    /**
     * Closing a task's socket makes its blocking read fail, after which the task's finally block
     * removes itself; both lists are cleared here while their locks are held, so that removal
     * waits and then finds nothing.
     */
    public final synchronized void closeSockets() {
        synchronized (saveFileTasks) {
            if (saveFileTasks.size() > 0) {
                Logger.info(TAG, "close mSaveFileTasks size = " + saveFileTasks.size());
                for (SaveFileTask task : saveFileTasks) {
                    try {
                        Socket socket = task.socket;
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e) {
                        Logger.error(TAG, "closeSockets exception. " + e.getMessage());
                    }
                }
                saveFileTasks.clear();
            } else {
                Logger.warn(TAG, "no sockets. no need to close.");
            }
        }
        synchronized (tmpSaveFileTasks) {
            if (tmpSaveFileTasks.size() > 0) {
                Logger.info(TAG, "close mTmpSaveFileTasks size = " + tmpSaveFileTasks.size());
                for (SaveFileTask task : tmpSaveFileTasks) {
                    try {
                        Socket socket = task.socket;
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e) {
                        Logger.error(TAG, "closeSockets exception. " + e.getMessage());
                    }
                }
                tmpSaveFileTasks.clear();
            }
        }
    }

    /**
     * 创建新文件，需要时设置文件的可访问权限
     */
    public final boolean createNewFile(File file, boolean isSystemFile) {
        // Tries once more after 500 ms if the first creation throws, ignoring an interrupted
        // sleep. When creation succeeded, the file is a system file and session writing is
        // supported, SessionWriteManagerCompat is asked to make it accessible; its result and
        // exceptions do not change the returned value.
        boolean result = false;
        try {
            result = FileUtils2.createNewFileFast(file.getAbsolutePath());
        } catch (IOException e) {
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException exception) {

            }
            try {
                result = FileUtils2.createNewFileFast(file.getAbsolutePath());
                Log.i(TAG, "createNewFile after 500ms: " + result + ", path:" + file);
            } catch (IOException exception) {
                Log.e(TAG, "create file failed. path: " + file + " " + Logger.getStackTraceString("FileServer", exception.getStackTrace()), exception);
                result = false;
            }
        }
        try {
            boolean chmodFile = result && isSystemFile && useSessionSaveFile;
            if (chmodFile) {
                SessionWriteManagerCompat.getInstance().isFileAccessible(file);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "createNewFile chmodFile fail");
        }
        return result;
    }

    public void sendCommand(int command, @NotNull String[] values) {
        // Builds an array command from the values and hands it to setListener like the other
        // outgoing commands.
        setListener(messageFactory.createArrayCommand(command, values));
    }

    @Override
    public boolean isServerRunning() {
        // Reflects the raw accept-loop flag, not the state of the MINA acceptor.
        return fileSocketServerRunning;
    }

    @Override
    public void reportProgress(float progress) {
        // Progress reported by the MTP side becomes the MTP speed used by RemainTimeManager.
        RemainTimeManager.setMtpSpeed(progress);
    }

    /**
     * Reads one accepted raw socket until it ends or the server stops, writing each file it
     * carries; outputStream is the file being written and is closed after its last byte or in
     * run's finally block.
     */
    public class SaveFileTask implements Runnable {
        public final Socket socket;
        public OutputStream outputStream;

        public SaveFileTask(Socket socket) {
            this.socket = socket;
            if (DebugFlags.debug) {
                Log.d(TAG, "SaveFileTask: mSocket = " + socket);
            }
        }

        @Override
        public void run() {
            // The listed exceptions from saveFile are only logged; the cleanup below runs in every
            // case.
            InputStream inputStream = null;
            try {
                inputStream = this.socket.getInputStream();
                saveFile(inputStream);
            } catch (SocketException e) {
                Logger.error(TAG, "run SocketException: " + e.getMessage());
            } catch (IOException e) {
                Logger.error(TAG, "run IOException: " + e.getMessage());
            } catch (DataLostException e) {
                Logger.error(TAG, "run DataLostException: " + e.getMessage());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Logger.error(TAG, "run close mOutputStream exception: " + e.getMessage());
                    }
                    outputStream = null;
                }
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Logger.error(TAG, "run close inputStream exception: " + e.getMessage());
                    }
                }
                try {
                    this.socket.close();
                } catch (Exception e) {
                    Logger.error(TAG, "run close mSocket exception: " + e.getMessage());
                }

                // If close failed and the socket still reports open, the task is kept in
                // tmpSaveFileTasks so closeSockets can close it again.
                if (!this.socket.isClosed()) {
                    synchronized (tmpSaveFileTasks) {
                        tmpSaveFileTasks.add(SaveFileTask.this);
                        Logger.info(TAG, "mSocket close failed. so add in mTmpSaveFileTasks to release again");
                    }
                }

                // Removal happens under the list lock, matching the accept loop and closeSockets.
                synchronized (saveFileTasks) {
                    try {
                        saveFileTasks.remove(SaveFileTask.this);
                        Logger.error(TAG, "run remove socket in tasks, remain: " + saveFileTasks.size());
                    } catch (Exception e) {
                        Logger.error(TAG, "run remove socket in tasks err: " + e.getMessage());
                    }
                }
            }
        }

        /**
         * The switch below falls through on purpose from STATE_NONE to STATE_FILE_HEAD to
         * STATE_FILE_CONTENT, so a record already complete in the buffer is handled in one pass;
         * each case breaks out when it needs more bytes and keeps its state for the next loop.
         */
        private static final int STATE_NONE = 0;
        private static final int STATE_FILE_HEAD = 2;
        private static final int STATE_FILE_CONTENT = 3;

        /**
         * Parses repeated records: a 24-byte prefix of int, int flag, long content length and long
         * head length; a head with a length-prefixed path, int source OS, long raw length, int
         * flag, int socket index, int file index and, when flagged, a length-prefixed JSON extra
         * map; then raw-length body bytes. It returns on a command flag or a bad path and throws
         * DataLostException on other bad headers.
         */
        public final void saveFile(InputStream inputStream) throws IOException, DataLostException {
            int state = STATE_NONE;
            // A 1 MiB buffer kept in read mode between passes; limit 0 makes it start empty, so
            // the first compact yields position 0 and the full capacity to fill.
            ByteBuffer buffer = ByteBuffer.allocate(1048576);
            ((Buffer) buffer).limit(0);
            if (DebugFlags.debug) {
                Log.d(TAG, "saveFile: mSocketServerStarted = " + socketServerStarted);
            }
            FileInfo fileInfo = null;
            Context mContext = host.getContext();
            long headLength = 0;
            String filePath = "";
            FileInfo lastFile = null;
            boolean needToSave = true;
            long rawLength = 0;
            MigrateFile migrateFile = null;
            byte[] tmp = null;
            // Besides end of stream, the loop stops when the server is marked stopped.
            while (socketServerStarted) {
                // compact moves unread bytes to the front and switches to writing: position
                // becomes the count of kept bytes and remaining the free space after them.
                buffer.compact();
                int position = buffer.position();
                int remaining = buffer.limit() - position;
                // A blocking read happens only when nothing is buffered; with bytes already kept
                // it reads only when more are available, so buffered data is parsed without
                // waiting on the socket.
                if (inputStream.available() > 0 || position == 0) {
                    int readBytes = inputStream.read(buffer.array(), position, remaining);
                    if (readBytes < 0) {
                        if (DebugFlags.verbose) {
                            Log.d(TAG, "inputStream.read <0 break");
                        }
                        break;
                    }
                    ((Buffer) buffer).position(position + readBytes);
                }
                ((Buffer) buffer).flip();
                switch (state) {
                    case STATE_NONE: {
                        // Needs the full 24-byte prefix; with fewer bytes the switch is left and
                        // more are read.
                        if (buffer.remaining() < 6 * 4) {
                            break;
                        }
                        final int offset = buffer.getInt();
                        final int fileFlag = buffer.getInt();
                        final long contentLength = buffer.getLong();
                        headLength = buffer.getLong();

                        // A command flag on this socket ends the task: an offset below 1012 posts
                        // a synthetic command 2020 as if received, while any other offset throws
                        // DataLostException naming the last saved file.
                        if (fileFlag == PACKET_TYPE_CMD) {
                            if (offset < 1012) {
                                Logger.info(TAG, "checkIsOldOnePlus : " + offset + "," + fileFlag + ", true.");
                                Handler handler = FileServer.this.handler;
                                PacketCommand packetCommand = new PacketCommand(2020, "", 1);
                                if (handler != null) {
                                    handler.sendMessage(handler.obtainMessage(MSG_RECEIVEED_MSG, packetCommand));
                                }
                            } else {
                                Logger.error(TAG, "file head length " + headLength + "\n" + "Error data in saving file header! Prev file: " + filePath + ", bodyLength:" + contentLength);
                                throw new DataLostException("Error data in saving file header!", lastFile);
                            }
                            return;
                        } else if (fileFlag != PACKET_TYPE_FILE) {
                            Logger.error(TAG, "file head length " + headLength + "\n" + "Error data in saving file header! Prev file: " + filePath + ", bodyLength:" + contentLength);
                            throw new DataLostException("Error data in saving file header!", lastFile);
                        }
                        state = STATE_FILE_HEAD;
                    }

                    case STATE_FILE_HEAD: {
                        // Waits until headLength minus 8 bytes are buffered, so a head length of
                        // 100 waits for 92 bytes.
                        if (buffer.remaining() < (int) headLength - 8L) {
                            break;
                        }
                        if (DebugFlags.verbose) {
                            Logger.info(TAG, "saveFile, STATE_FILE_HEAD, buffer.remaining() = " + buffer.remaining() + ", headLength = " + headLength);
                        }
                        String path = readString(buffer);
                        // readString has already reported the connection broken with code -4; the
                        // previous file, if any, is recorded in a statistics event and the task
                        // ends.
                        if (path == null) {
                            Logger.wtf(TAG, "saveFile, read data error, previous received file =" + lastFile);
                            if (lastFile != null) {
                                String prevFilePath = lastFile.getTargetPath();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("prev_file_path", prevFilePath);
                                StatisticsHelper.recordEventWithFlag(BackupRestoreApplication.getGlobalContext(), "phone_clone_read_received_data_error", map, false);
                            }
                            return;
                        } else {
                            // When active, the path text is Base64 and is decoded to UTF-8 before
                            // use.
                            if (isActive()) {
                                byte[] tmpArray = Base64.decode(path, Base64.DEFAULT);
                                path = new String(tmpArray, StandardCharsets.UTF_8);
                            }
                        }

                        final int sourceOs = buffer.getInt();
                        rawLength = buffer.getLong();

                        final int fileFlag = buffer.getInt();
                        final int socketIndex = buffer.getInt();
                        final int fileIndex = buffer.getInt();
                        if (DebugFlags.verbose) {
                            Logger.debug(TAG, "saveFile socketIndex:" + socketIndex + ", fileIndex:" + fileIndex + "," + path);
                        }
                        // Relative paths are mapped to the owner user's path before being
                        // recreated and migrated.
                        if (FileInfo.isRelativeFlagForInternalPath(fileFlag)) {
                            path = SDCardUtils.getOwnerUserPath(path);
                        }

                        // A path PathMigrateCompat cannot map aborts the stream with
                        // DataLostException.
                        String newPath = RestoreServiceConnection.recreatePath(mContext, path);
                        migrateFile = PathMigrateCompat.getInstance().migratePath(newPath);
                        if (migrateFile == null) {
                            throw new DataLostException("Error data in saving file header!", lastFile);
                        }
                        filePath = migrateFile.getPath();

                        Map<String, String> extraInfo = null;
                        long lastModify = 0;
                        // Only flagged heads carry the extra JSON; a missing "last_modify_time",
                        // or one that does not parse as a long, leaves the time at 0.
                        if (FileInfo.isContentExtraInfo(fileFlag)) {
                            String extraInfoString = readString(buffer);
                            extraInfo = JsonUtils.fromJson2(extraInfoString);
                            // 判断lastModify是否存在
                            if (extraInfo != null && extraInfo.containsKey("last_modify_time")) {
                                String time = extraInfo.get("last_modify_time");
                                try {
                                    lastModify = Long.parseLong(time);
                                } catch (NumberFormatException e) {
                                    Logger.warn(TAG, "saveFile, parse lastModify error  e=" + e);
                                    lastModify = 0;
                                }
                            }
                        }

                        fileInfo = new FileInfo(filePath);
                        // Decided from the path alone, this tells createNewFile whether to request
                        // accessibility for the new file.
                        boolean useChmod = SessionWriteUtils.isSystemFilePath(filePath);
                        if (DebugFlags.verbose) {
                            Logger.debug(TAG, " saveFile newPath:" + filePath);
                        }
                        // 设置文件的对应参数
                        fileInfo.setLength(rawLength);
                        fileInfo.setSource(sourceOs);
                        fileInfo.setFlag(fileFlag);
                        fileInfo.setSendSocketIndex(socketIndex);
                        fileInfo.setIndexInSocket(fileIndex);
                        fileInfo.setExtraInfo(extraInfo);
                        fileInfo.setLastModifiedTime(lastModify);
                        File realFile = new File(fileInfo.getRealFileSavePath());
                        // For update paths, directories for the file are created with the migrated
                        // permission; a permission failure is stored as an UpdatePath row only
                        // when the update type was known, -1 standing for a null type.
                        if (migrateFile.isUpdatePath()) {
                            String packageName = migrateFile.getPackageName();
                            int updateType = migrateFile.getUpdateType() == null ? -1 : migrateFile.getUpdateType();
                            FileUtils2.mkdirsWithPermissionAndCallback(
                                    realFile, true, 1528,
                                    migrateFile.getPermission(), 1078,
                                    new FileUtils2.PermissionFailCallback() {
                                        @Override
                                        public void onPermissionFailed(@NonNull String path, int uid, int size) {
                                            if (updateType != -1) {
                                                MelsaRenDatabase.Companion.insertUpdatePath(new UpdatePath(
                                                        path, packageName, updateType, uid, size));
                                            }
                                        }
                                    });
                        }
                        boolean exists = realFile.exists();

                        // A fixed path, or an existing file whose length equals the announced
                        // length, is not rewritten: a 4096-byte file announced as 4096 bytes is
                        // skipped, yet its body is still read and discarded below.
                        if (migrateFile.isFixedPath() || (exists && realFile.length() == rawLength)) {
                            fileInfo.setSkipSaveFile(true);
                            Log.i(TAG, "saveFile, file exist and length is same. skip:" + realFile + ", length:" + rawLength);
                            needToSave = false;
                        } else {
                            // A tar-flagged file already queued in UnTarFileTaskManager is skipped
                            // the same way.
                            if (fileInfo.hasFlag(1024) &&
                                    UnTarFileTaskManager.getInstance().containsPath(fileInfo.getRealFileSavePath())) {
                                fileInfo.setSkipSaveFile(true);
                                Log.i(TAG, "saveFile, the tar file have saved. skip:" + realFile + ", length:" + rawLength);
                                needToSave = false;
                            } else {
                                // A shorter existing file will be overwritten, so its bytes are
                                // taken back from the repeat-receive count: an existing 1000 bytes
                                // of an announced 5000 lowers it by 1000.
                                if (exists && realFile.length() > 0 && realFile.length() < rawLength) {
                                    RemainTimeManager.decreaseRepeatReceiveBytes(realFile.length());
                                }
                                // If creation fails, needToSave is false and the body is consumed
                                // without writing; lastFile only follows files that were created.
                                needToSave = createNewFile(new File(fileInfo.getRealFileSavePath()), useChmod);
                                lastFile = needToSave ? fileInfo : lastFile;
                            }
                        }
                        state = STATE_FILE_CONTENT;
                    }

                    case STATE_FILE_CONTENT: {
                        // A zero-length file needs no body: it is posted at once, gets its
                        // permission for update paths, and the parser returns to the prefix state.
                        if (rawLength <= 0) {
                            Handler notifyRecvONEFileHandler = FileServer.this.handler;
                            if (notifyRecvONEFileHandler != null) {
                                notifyRecvONEFileHandler.sendMessage(notifyRecvONEFileHandler.obtainMessage(MSG_RECEIVE_ONE_FILE, fileInfo));
                            }
                            if (migrateFile != null && migrateFile.isUpdatePath() && !fileInfo.hasFlag(1024)) {
                                AndroidDataFileUtils.setFilePermission(migrateFile.getPath(), migrateFile.getPermission());
                            }
                            if (migrateFile != null) {
                                Logger.debug(TAG, "saveFile, file length is 0 :" + migrateFile.getPath() + ", extra:" + fileInfo.getExtraInfo());
                            }
                            state = STATE_NONE;
                            break;
                        }

                        int remainingMin;

                        if (buffer.remaining() > 0) {
                            String path = fileInfo.getRealFileSavePath();
                            int offset;
                            // Opened on the first body chunk; a FileOutputStream on an existing
                            // path truncates it.
                            if (outputStream == null && needToSave) {
                                outputStream = new FileOutputStream(path);
                            }
                            // Caps the chunk at the file's remaining length so the next record's
                            // prefix stays in the buffer: with 1048576 bytes buffered and 300
                            // left, 300 bytes are written.
                            remainingMin = (int) Math.min(buffer.remaining(), rawLength);
                            offset = buffer.position();
                            // Allocated once per task and sized like the buffer, so decodeBytes
                            // accepts it.
                            if (isActive() && tmp == null) {
                                tmp = new byte[1048576];
                            }
                            if (needToSave) {
                                try {
                                    byte[] data = buffer.array();
                                    // The whole backing array is decoded each time and the slice
                                    // from offset for remainingMin bytes is written; a write
                                    // failure ends the task as an IOException.
                                    byte[] decodeBytes = decodeBytes(data, tmp);
                                    outputStream.write(decodeBytes, offset, remainingMin);
                                } catch (Exception e) {
                                    Log.e(TAG, "write file [" + path + "]  failed.", e);
                                    throw new IOException(e);
                                }
                            }
                            // Bytes of a file already finished earlier, or of a tar already
                            // queued, are not added to the remaining-time count again.
                            if ((!fileInfo.hasFlag(1024) && pendingFilePaths.contains(fileInfo.getRealFileSavePath())) || (fileInfo.hasFlag(1024)
                                    && UnTarFileTaskManager.getInstance().containsPath(fileInfo.getRealFileSavePath()))) {
                                Logger.debug(TAG, "saveFile , already contain the file :" + fileInfo.getRealFileSavePath()
                                        + ", not add size again");
                            } else {
                                RemainTimeManager.addReceiveBytes(remainingMin, false);
                            }
                            ((Buffer) buffer).position(offset + remainingMin);
                            // rawLength counts the body still to come, and the buffer position has
                            // moved past the written slice.
                            rawLength -= remainingMin;


                            // this file is writen over
                            if (rawLength == 0) {
                                // On the last byte the stream is closed, a tar file is queued for
                                // extraction or a large file is remembered in pendingFilePaths,
                                // the permission is set for update paths, and the file is posted
                                // to the handler thread before the parser returns to the prefix
                                // state.
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                    }

                                    if (fileInfo.hasFlag(1024)) {
                                        UnTarFileTaskManager.getInstance().addFileInfo(fileInfo);
                                    } else {
                                        if (fileInfo.getLength() > TarFileTaskManager
                                                .getInstance().getSmallFileSize()) {
                                            pendingFilePaths.add(fileInfo.getRealFileSavePath());
                                        }
                                    }
                                    outputStream = null;
                                }

                                if (migrateFile != null && migrateFile.isUpdatePath() &&
                                        !fileInfo.hasFlag(1024)) {
                                    AndroidDataFileUtils.setFilePermission(migrateFile.getPath(), migrateFile.getPermission());
                                }

                                Handler fileHandler = FileServer.this.handler;
                                if (fileHandler != null) {
                                    fileHandler.sendMessage(fileHandler.obtainMessage(MSG_RECEIVE_ONE_FILE, fileInfo));
                                }

                                state = STATE_NONE;
                                break;
                            }
                            // Part of the body is still missing; the state stays
                            // STATE_FILE_CONTENT for the next read.
                            break;
                        }
                    }
                }
            }
        }
    }
}
