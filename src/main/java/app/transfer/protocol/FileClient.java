/*
 * Sends files and commands from this device to a receiving server over one Apache MINA command
 * session and seven plain TCP sockets: six for normal files and one for priority files. Callers
 * hand packets to putPacketInSocketQueue, which routes each FileInfo into a bounded queue (tar
 * preparation, tar, priority or normal) and blocks the caller while that queue is full. Per-socket
 * SendFileSocketTask threads pull packets through getNextSendPacket, stream each file and keep it
 * in a per-socket confirm map until the receiver acknowledges it with command 1002, which the
 * single handler thread applies. connect must run first, since it creates the handler thread,
 * executor and confirm maps that every task reads; destroy tears them down on that same thread.
 */
package app.transfer.protocol;

import static app.clone.filter.DebugFlags.DEBUG;

import android.annotation.SuppressLint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.usercenter.accountsdk.utils.GsonUtil;
import com.oplus.backuprestore.compat.codebook.CodeBookCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.BackupRestoreApplication;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import com.oplus.foundation.utils.Version;
import com.oplus.mtp.MTPManager;
import com.oplus.mtp.MtpSendInfo;
import com.oplus.melsaren.file.transfer.FileInfo;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.FileMessage;
import com.oplus.melsaren.msg.MessageFactory;
import com.oplus.melsaren.statistics.PerformanceStatisticsManager;
import com.oplus.melsaren.statistics.wifiEvent.WifiStatisticsManager;
import com.oplus.melsaren.utils.StatisticsUtils;

import connect2.ConnectManager;
import app.crypto.BackupCrypto;
import filetransfer.DelegatingFileWriter;
import app.filter.Filter;
import app.filter.FilterChain;
import app.log.CloseableUtils;
import app.log.Logger;
import app.clone.filter.DebugFlags;
import mtp.MtpSendListener;
import mtp.MtpSendPacket;
import mtp.PacketCallback;
import mtpstate.MtpStateCallback;
import plugin.process.AbsPluginProcessor;
import queue.QueueUtils;
import app.backup.util.StatisticsHelper;
import melsaren.send.MelsaRenSendProcessor;
import app.settingitem.ThirdSettingConfig;
import untar.TarFileTaskManager;
import app.backup.util2.RandomPortUtils;
import app.backup.util2.VersionUtils;
import app.backup.util2.WeakReferenceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One client per process (see getInstance). It acts as the socket sender, the MTP packet source
 * and the tar packer's callback, so the queues and locks below are shared by all three roles.
 */
@SuppressLint("LogConditional")
public class FileClient extends BaseFileTransfer implements PacketCallback, MtpSendListener, TarFileTaskManager.TarCallback {
    private static final String TAG = "FileClient";
    /**
     * Gson type for confirmation payloads: a map from session index (1 to 7 for file sockets, 8
     * for commands) to the list of packet indexes or command sequence numbers the receiver has
     * confirmed.
     */
    public static final Type integerListMapType = new TypeToken<HashMap<Integer, ArrayList<Integer>>>() {
    }.getType();
    public static final Gson GSON = new Gson();
    /**
     * Read without locking by getInstance; volatile, so a thread that sees a non-null value also
     * sees the fully constructed object.
     */
    public static volatile FileClient instance = null;
    /**
     * File socket tasks keyed by socket index 1..7 as assigned in setSockets; every read or change
     * happens inside synchronized (socketTasks).
     */
    public final SparseArray<SendFileSocketTask> socketTasks = new SparseArray<>();
    /**
     * Normal files, bounded at 100 entries by putPacketInSocketQueue; a deque so urgent packets
     * can be placed at the front with offerFirst.
     */
    public final ConcurrentLinkedDeque<Packet> sendFilesDeque = new ConcurrentLinkedDeque<>();
    /**
     * Files whose flag has bit 0x80 (see isPriorityFile), bounded at 300 entries.
     */
    public final ConcurrentLinkedDeque<Packet> sendPriorityFilesQueue = new ConcurrentLinkedDeque<>();
    /**
     * Finished tar files ready to send, bounded at 300; this is also the only queue the MTP path
     * drains, through peekNext.
     */
    public final ConcurrentLinkedDeque<Packet> sendTarFilesQueue = new ConcurrentLinkedDeque<>();
    /**
     * Small files waiting to be packed by TarFileTaskManager, bounded at 6000; drained through
     * getReceiveTripleQueue and, when the send queues are empty, by getNextSendPacket as plain
     * files.
     */
    public final PrepareTarQueue prepareTarFilesQueue = new PrepareTarQueue();
    /**
     * Files queued but not yet fully written, keyed by absolute path; sendPacket removes an entry
     * after a successful write, and checkPacketTimeout re-enqueues whatever is left when
     * everything else is empty.
     */
    public final ConcurrentHashMap<String, Packet> sendPacketMap = new ConcurrentHashMap<>();
    /**
     * Holds at most 10 records (see recordSendFailedFile); uploadSendFailedFiles reports and
     * clears them.
     */
    public final ArrayList<SendFailedFileInfo> sendFailedFiles = new ArrayList<>();
    /**
     * Socket tasks wait on idleLock for up to 1 s when no packet is available;
     * putPacketInSocketQueue and innerDestroy notify it.
     */
    public final Object idleLock = new Object();
    /**
     * Wakes the 1 s wait in flushTar whenever new work reaches the tar packer or tar is stopped.
     */
    public final Object writeLock = new Object();
    /**
     * Producer monitors for the normal, priority and tar queues: a producer sets the matching
     * *Waiting flag and waits while its queue is full, and getNextSendPacket notifies the lock
     * once the queue drains below its wake threshold. The flags are read and written only while
     * holding the matching lock.
     */
    public final Object sendFilesLock = new Object();
    public final Object priorityLock = new Object();
    public final Object tarLock = new Object();
    /**
     * Unconfirmed packets per session index: keys 1..7 hold files sent on the socket with that
     * index, key 8 holds commands; inner maps are keyed by packet index or command sequence.
     * innerConnect fills it before any task exists, because SendFileSocketTask and CommandSendTask
     * each keep a direct reference to their entry.
     */
    public final SparseArray<ConcurrentHashMap<Integer, Packet>> waitConfirmPacketsMap = new SparseArray<>();
    /**
     * Producers wait here while the tar-preparation queue holds 6000 or more packets;
     * getReceiveTripleQueue and stopTar notify it.
     */
    public final Object prepareLock = new Object();
    /**
     * Guards creation, use and shutdown of executor so a task is never submitted to a pool that
     * innerDestroy is shutting down.
     */
    public final Object executorLock = new Object();
    public NioSocketConnector connector;
    public volatile ExecutorService executor;
    /**
     * Set by innerDestroy and cleared by createSockets; while true, new packets are dropped, woken
     * producers return without queuing and socket task loops end.
     */
    public volatile boolean quited;
    /**
     * Set by getNextSendPacket when every queue is empty, so the next putPacketInSocketQueue knows
     * it must wake idleLock.
     */
    public volatile boolean isIdle;
    public boolean sendFilesWaiting;
    public boolean priorityFilesWaiting;
    public boolean tarFilesWaiting;
    public CommandSendTask commandSendTask;
    /**
     * Reused across reconnects; its running flag keeps two runs from overlapping.
     */
    public ConnectRunnable connectRunnable;
    /**
     * Overwritten before every session attempt with the Wi-Fi DHCP server address (see
     * connectSession); file sockets and reconnects use the same value.
     */
    public String serverAddress;
    /**
     * Elapsed-realtime milliseconds of the last file confirmation; checkPacketTimeout measures its
     * 120 s stall window from here.
     */
    public long lastCheckTime;
    /**
     * Nanoseconds a sent file may stay unconfirmed before SendFileSocketTask resends it; starts at
     * 60 s and handleConfirmCommand keeps it between 60 s and 300 s.
     */
    public long fileTimeoutDuration = 60000000000L;

    public FileClient(AbsPluginProcessor second) {
        super(second);
    }

    /**
     * get or create single file client
     */
    public static FileClient getInstance(AbsPluginProcessor second) {
        if (instance == null) {
            synchronized (FileClient.class) {
                if (instance == null) {
                    instance = new FileClient(second);
                }
            }
        }
        return instance;
    }

    /**
     * Builds the marker that closes a tar group: a message with an empty file path and status
     * 4096, the same flag needPutInTarQueue logs as the end type, plus extras naming the user id
     * as a decimal string, the tar type and the package.
     */
    public static FileMessage createTarEndMessage(int userId, String tarName, String packageName) {
        FileMessage message = MessageFactory.INSTANCE.createFileMessage(new File(""), "", null, VersionUtils.getPackageName(), 1);
        message.putExtra("tar_file_user_id", userId + "");
        message.putExtra("tar_file_type", tarName);
        message.putExtra("tar_file_package_name", packageName);
        message.setStatus(4096);
        return message;
    }

    /**
     * Flips bit 4 of every byte in place when isEncrypt is true and returns the same array, so the
     * caller's buffer changes; applying it twice restores the data. Example: 0x41 becomes 0x51 and
     * back to 0x41. With isEncrypt false the array is returned untouched.
     */
    public static byte[] xorBytes(byte[] bytes, boolean isEncrypt) {
        if (isEncrypt) {
            for (int index = 0; index < bytes.length; index++) {
                bytes[index] ^= 0x10;
            }
        }
        return bytes;
    }

    /**
     * uid 不大于 0 时不统计流量
     * Copy from InputStream to OutputStream until wantBytes of data have been written to the OutputStream.
     * If the InputStream ends early, the rest is filled with the content of the buffer.
     */
    public static void copyStream(InputStream ins, OutputStream outs, long wantBytes, boolean encrypted, byte[] buffer, int uid) throws Exception {
        if (buffer == null) {
            buffer = new byte[524280];
        }
        int bufLen = buffer.length;
        while (true) {
            // The cast cannot overflow because the minimum never exceeds bufLen, which is already
            // an int.
            int arrSize = (int) Math.min(wantBytes, bufLen);
            int len = ins.read(buffer, 0, arrSize);
            if (len != -1) {
                // The xor pass runs over the whole buffer before the write, and only the first len
                // bytes are sent.
                outs.write(xorBytes(buffer, encrypted), 0, len);
                wantBytes -= len;
                // Traffic is counted per uid only for positive values; the socket tasks pass their
                // socket index here.
                if (uid > 0) {
                    PerformanceStatisticsManager.accumulateUidTraffic(uid, len);
                }
            } else {
                // When the stream ends early, the loop writes buffer contents as padding until
                // wantBytes reaches zero, so the receiver still gets exactly the announced length.
                // Example: a file announced as 1,000 bytes that yields 600 gets a second write of
                // 400 bytes from the buffer.
                if (wantBytes > 0) {
                    outs.write(buffer, 0, arrSize);
                    wantBytes -= arrSize;
                    if (uid > 0) {
                        PerformanceStatisticsManager.accumulateUidTraffic(uid, arrSize);
                    }
                }
            }
            // The only exit: the loop ends once exactly the wanted count has gone out, whether
            // from the stream or as padding.
            if (wantBytes == 0) {
                break;
            }
        }
    }

    /**
     * Same copy with a fresh default-size buffer for each call.
     */
    public static void copyStreamDefault(InputStream ins, OutputStream outs, long wantBytes, boolean encrypted, int uid) throws Exception {
        copyStream(ins, outs, wantBytes, encrypted, null, uid);
    }

    /**
     * Closes the command session first, then every file socket; isQuit also drops the tasks from
     * socketTasks so the next setSockets builds new ones.
     */
    public final void closeSessionAndSockets(boolean isQuit) {
        Logger.verbose(TAG, "closeSessionAndSockets");
        closeMinaSession();
        closeAllSocketTasks(isQuit);
    }

    /**
     * Each task is marked as closing after its socket is closed, so a task whose write then fails
     * returns from reConnectIfNeed without reconnecting. Without isQuit the tasks stay registered
     * and keep running, and setSockets later gives them fresh sockets, which clears the flag.
     */
    public final void closeAllSocketTasks(boolean isQuit) {
        synchronized (socketTasks) {
            int tasksSize = socketTasks.size();
            for (int i = 0; i < tasksSize; i++) {
                SendFileSocketTask task = socketTasks.valueAt(i);
                // false keeps the task registered here; removal, when wanted, is done in one step
                // by clear below.
                task.closeStreamAndSocket(false);
                task.socketClosing = true;
            }
            if (isQuit) {
                socketTasks.clear();
            }
        }
    }

    /**
     * 连接到消息服务端，创建消息 session
     */
    public synchronized void connect() {
        Logger.verbose(TAG, "connect");
        if (isConnected() || isConnecting()) {
            Logger.warn(TAG, "connect: won't do reconnect. mConnectState:" + state);
            if (isConnected()) {
                // 已连接时重新通知连接成功
                Logger.warn(TAG, "connect: current is connected");
                Handler asyn = handler;
                if (asyn != null) {
                    Logger.verbose(TAG, "ConnectTask Connect init connect success.");
                    asyn.sendMessage(asyn.obtainMessage(10, 0, 0));
                }
            }
            return;
        }
        if (handler == null) {
            HandlerThread ht = new HandlerThread("file_client_thread");
            ht.start();
            Looper looper = ht.getLooper();
            handler = new ClientMessageHandler(this, looper);
        }
        state = 1;
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * Logs what is still pending, capped at 100 entries per confirm map, 100 entries of
     * sendPacketMap and 100 per queue, so large backlogs do not flood the log. Errors while
     * walking the confirm maps are caught so the queue dump below still runs.
     */
    public final void dumpRemainInfo() {
        try {
            int mapSize = waitConfirmPacketsMap.size();
            if (waitConfirmPacketsMap.size() != 0) {
                for (int i = 0; i < mapSize; i++) {
                    ConcurrentHashMap<Integer, Packet> remainConfirmMap = waitConfirmPacketsMap.get(waitConfirmPacketsMap.keyAt(i));
                    if (remainConfirmMap != null) {
                        int max = 0;
                        // The counter restarts for each inner map, so up to 100 entries are logged
                        // per session index, not 100 in total.
                        for (Integer fIndex : remainConfirmMap.keySet()) {
                            Logger.info(TAG, "dumpRemainInfo remainConfirmMap sIndex:" + waitConfirmPacketsMap.keyAt(i) + ",fIndex:" + fIndex +
                                    ", " + remainConfirmMap.get(fIndex));
                            // dump 100 confirm file
                            if (++max >= 100) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "dumpRemainConfirmMap e:" + e);
        }
        int max = 0;
        Logger.info(TAG, "dumpRemainInfo mSendPacketMap size:" + sendPacketMap.size());
        for (Packet packet : sendPacketMap.values()) {
            if (max >= 100) {
                break;
            }
            Logger.info(TAG, "dumpRemainInfo mSendPacketMap value:" + packet);
            max++;
        }

        QueueUtils.dump(sendFilesDeque, 100, "SendFilesDeque");
        QueueUtils.dump(sendPriorityFilesQueue, 100, "SendPriorityFilesQueue");
        QueueUtils.dump(sendTarFilesQueue, 100, "SendTarFilesQueue");
        prepareTarFilesQueue.dump(100);
    }

    /**
     * Picks one packet for a socket task or for MTP. With isPriorityFirst (the priority socket)
     * the order is priority, tar, normal; with onlyTarFile (MTP through peekNext) only the tar
     * queue is polled; otherwise normal, tar, priority. Each poll runs only if the one before came
     * back empty, so at most one packet is taken per call. After a take it wakes blocked producers
     * of that queue once it is small enough, and as a last resort it takes a file waiting for tar
     * packing and sends it unpacked.
     */
    public final Packet getNextSendPacket(boolean isPriorityFirst, boolean onlyTarFile) {
        if (DEBUG) {
            Logger.info(TAG, "getNextSendPacket, mSendPriorityFilesQueue.size = " + sendPriorityFilesQueue.size() +
                    ", mSendFilesDeque.size = " + sendFilesDeque.size() + ", mSendTarFilesQueue.size = " + sendTarFilesQueue.size() + ",mSendPacketMap.size:" + sendPacketMap.size());
        }
        Packet packetFromPriority = null;
        Packet packetFromTar = null;
        Packet packetFromSendFilesDeque = null;

        // 优先处理文件
        if (isPriorityFirst) {
            packetFromPriority = sendPriorityFilesQueue.poll();
            if (packetFromPriority == null) {
                packetFromTar = sendTarFilesQueue.poll();
                if (packetFromTar == null) {
                    packetFromSendFilesDeque = sendFilesDeque.poll();
                }
            }
        } else {
            if (onlyTarFile) {
                packetFromTar = sendTarFilesQueue.poll();
            } else {
                packetFromSendFilesDeque = sendFilesDeque.poll();
                if (packetFromSendFilesDeque == null) {
                    packetFromTar = sendTarFilesQueue.poll();
                    if (packetFromTar == null) {
                        packetFromPriority = sendPriorityFilesQueue.poll();
                    }
                }
            }
        }

        // Sizes are read after the poll, so the wake thresholds below compare against the queue
        // with the packet already removed.
        int size1 = sendPriorityFilesQueue.size();
        int size2 = sendFilesDeque.size();
        int size3 = sendTarFilesQueue.size();
        int size4 = prepareTarFilesQueue.size();
        int map = sendPacketMap.size();

        boolean hasCacheFile = (packetFromPriority != null || packetFromTar != null || packetFromSendFilesDeque != null);

        if (hasCacheFile) {
            Logger.debug(TAG, "getNextSendPacket:" + isPriorityFirst + ", packetFromPriority:" + packetFromPriority + ", packetFromTar:" + packetFromTar +
                    ", packetFromSendFilesDeque: " + packetFromSendFilesDeque + ", SendPriorityFilesQueue.size:" + size1 + ", SendFilesDeque.size:" + size2 +
                    ", SendTarFilesQueue.size:" + size3 + ", PrepareTarFilesQueue.size:" + size4 + ", SendPacketMap.size:" + map);

            // The sum of all pending packets is passed to the statistics manager on every
            // successful pick.
            PerformanceStatisticsManager.setTotalSpeed(size1 + size2 + size3 + size4 + map);
        }

        if (packetFromTar != null) {
            synchronized (tarLock) {
                if (tarFilesWaiting) {
                    // Tar producers block at 300 entries but are only notified once fewer than 60
                    // remain; in between they still wake every second from their own 1 s timed
                    // wait and recheck the size.
                    if (size3 < 60.000004F) {
                        tarLock.notifyAll();
                        tarFilesWaiting = false;
                    }
                }
            }
            if (DEBUG) {
                Logger.notice(TAG, "getNextSendPacket, jump packet = " + packetFromTar.getData());
            }
            return packetFromTar;
        }
        if (packetFromSendFilesDeque != null) {
            synchronized (sendFilesLock) {
                if (sendFilesWaiting) {
                    // Normal producers block at 100 entries; this early wake-up fires only below
                    // 60.
                    if (size2 < 60.000004F) {
                        sendFilesLock.notifyAll();
                        sendFilesWaiting = false;
                    }
                }
            }
            if (DEBUG) {
                Logger.notice(TAG, "getNextSendPacket, NORMAL packet = " + packetFromSendFilesDeque.getData());
            }
            return packetFromSendFilesDeque;
        }
        if (packetFromPriority != null) {
            synchronized (priorityLock) {
                if (priorityFilesWaiting) {
                    if (DEBUG) {
                        Logger.verbose(TAG, "getNextSendPacket, mLockPriorityFilesDeque = true");
                    }
                    // Priority producers block at 300 entries and are woken once fewer than 180
                    // remain.
                    if (size1 < 180.0F) {
                        priorityLock.notifyAll();
                        priorityFilesWaiting = false;
                    }
                }
            }
            if (DEBUG) {
                Logger.notice(TAG, "getNextSendPacket, [ PRIORITY packet ]=" + packetFromPriority.getData());
            }
            return packetFromPriority;
        }

        // 最后检查是否有未压缩的包
        if (!onlyTarFile) {
            // A file still waiting for packing is sent on its own, with its tar extras removed so
            // the receiver treats it as a plain file. Skipped when onlyTarFile is set, because MTP
            // only carries finished tar files.
            Packet packet = prepareTarFilesQueue.poll();
            if (packet == null) {
                // Every queue was empty: isIdle makes the next putPacketInSocketQueue notify
                // idleLock, where the calling socket task now waits.
                isIdle = true;
                return null;
            }
            if (DEBUG) {
                Logger.debug(TAG, "getNextSendPacket, take from mSendPrepareTarFilesQueue :" + packet);
            }
            return stripTarExtras(packet);
        }
        return null;
    }

    /**
     * 当服务端连接好后，发送指定编码到服务端
     */
    @Override
    public void onConnected() {
        ConnectManager.getInstance().onConnected();
        super.onConnected();
        String codeBookPackage = CodeBookCompat.getInstance().getCodeBookPackage();
        setListener(messageFactory.createStringCommand(1052, codeBookPackage));
        MTPManager.getInstance().setStateListener(new MtpStateCallback() {
            @Override
            public void onStateChanged(int oldState, int newState) {
                super.onStateChanged(oldState, newState);
                FileClient.this.onMtpConnectionStateChanged(oldState, newState);
            }
        });
    }

    /**
     * Handles command 1002 from the receiver. Its name holds 'suggestedTimeout&_&json': a timeout
     * in nanoseconds and a JSON map from session index to confirmed indexes. A payload with fewer
     * than two parts is ignored, a bad number leaves the suggestion at 0 and so selects the 60 s
     * default, and a JSON failure is logged without removing anything.
     */
    public final void handleConfirmCommand(PacketCommand command) {
        String json = command.getName();
        if (DEBUG) {
            Logger.debug(TAG, "handleConfirmCommand params:" + json);
        }
        try {
            String[] args = json.split("&_&");
            if (args.length > 1) {
                long suggestDuration = 0;
                try {
                    suggestDuration = Long.parseLong(args[0]);
                } catch (NumberFormatException e) {
                    Logger.warn(TAG, "handleConfirmCommand NumberFormatException :" + e.getMessage());
                }
                // 接收端建议的超时时间不大于默认超时时间(60s)时使用默认值，否则取其1.5倍，最多300s
                final long defaultTimeOutInterval = 60000000000L;
                final long maxConfirmTimeout = 300000000000L;
                // Examples: a 30 s suggestion keeps 60 s; 100 s becomes 150 s; 250 s would give
                // 375 s and is capped at 300 s.
                fileTimeoutDuration = suggestDuration > defaultTimeOutInterval ?
                        Math.min((long) (suggestDuration * 1.5F), maxConfirmTimeout) : defaultTimeOutInterval;
                Logger.info(TAG, "handleConfirmCommand set file timeout duration is :" + fileTimeoutDuration / 1000000 + "ms, suggestDuration:" + suggestDuration / 1000000 + "ms");

                // JSON object keys arrive as strings and come back as Integer because
                // integerListMapType declares them so.
                Map<Integer, ArrayList<Integer>> confirmMap = GSON.fromJson(args[1], integerListMapType);
                Iterator<Map.Entry<Integer, ArrayList<Integer>>> iterator = confirmMap.entrySet()
                        .iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ArrayList<Integer>> map = iterator.next();
                    int key = map.getKey();
                    // The split at 7 matches the confirm maps built in innerConnect, where 1..7
                    // belong to the file sockets and 8 to commands.
                    if (key <= 7) {
                        // 文件的处理
                        removeConfirmFiles(key, map.getValue());
                    } else {
                        // 命令的处理
                        if (DEBUG) {
                            Logger.info(TAG, "handleConfirmCommand removeConfirmCommands");
                        }
                        removeConfirmCommands(key, map.getValue());
                        // The stall check runs once per command confirmation, so it rides on
                        // regular command traffic instead of its own timer.
                        checkPacketTimeout();
                    }

                }
            }
        } catch (Exception e) {
            Logger.wtf(TAG, "handleConfirmCommand fromJson error:" + e + "\n json is: " + json);
        }
    }

    /**
     * Handles command 3000 from the receiver, whose name carries 'old&_&new' MTP states in the
     * format onMtpConnectionStateChanged writes. Nothing happens when both states are equal and
     * needWifi reports no Wi-Fi need for the new state; otherwise MTP sending starts if the
     * connection is up (see registerMtpCallback) and the filter chain is told of the change.
     * Non-numeric states are logged and ignored.
     */
    public final void handleMtpConnectionStateChanged(String param) {
        Logger.info(TAG, "handleMtpConnectionStateChanged " + param);
        if (TextUtils.isEmpty(param)) {
            Logger.error(TAG, "handleMtpConnectionStateChanged param empty");
            return;
        }
        if (!isMtpSupported()) {
            Logger.error(TAG, "handleMtpConnectionStateChanged mtp not support");
            return;
        }
        try {
            String[] splitArgs = CommandMessage.splitArgs(param);
            if (splitArgs == null || splitArgs.length < 2) {
                return;
            }
            int oldState = Integer.parseInt(splitArgs[0]);
            int newState = Integer.parseInt(splitArgs[1]);
            // needWifi is asked about the new state, despite the variable's name.
            boolean oldNeedWifi = MTPManager.getInstance().needWifi(newState);
            if (oldState == newState && !oldNeedWifi) {
                Logger.info(TAG, "handleMtpConnectionStateChanged state not changed");
                return;
            }
            registerMtpCallback();
            FilterChain filterChain = host.getFilterChain();
            if (filterChain != null) {
                filterChain.onMtpConnectionStateChanged(oldState, newState, BackupRestoreApplication.getGlobalContext());
            }
        } catch (NumberFormatException e) {
            Logger.info(TAG, "handleMtpConnectionStateChanged " + e.getMessage());
        }
    }

    @Override
    public void onVersionConfirm(Version thisVersion, Version targetVersion) {
        super.onVersionConfirm(thisVersion, targetVersion);
        if (!isMtpSupported()) {
            MTPManager.getInstance().stop();
        }
    }

    /**
     * Runs on the handler thread for message 1. It tears down any previous session, sockets and
     * connector, builds a new NioSocketConnector, then submits ConnectRunnable, which does the
     * blocking connect on a pool thread. The order matters: the confirm maps must exist before
     * ConnectRunnable builds CommandSendTask and SendFileSocketTask, since both keep a reference
     * to their map entry.
     */
    public final void innerConnect() {
        Logger.verbose(TAG, "innerConnect");
        // 以下方法清理上次连接中的资源
        closeSessionAndSockets(false);
        closeMinaClient();

        // 初始化Mina Client连接
        connector = new NioSocketConnector();
        // 10 s connect timeout; a 10 s both-idle time drives the keep-alive filter below, and
        // SO_LINGER 0 makes close reset the connection instead of lingering.
        connector.setConnectTimeoutMillis(10000L);
        SocketSessionConfig sessionConfig = connector.getSessionConfig();
        sessionConfig.setReuseAddress(true);
        sessionConfig.setIdleTime(IdleStatus.BOTH_IDLE, 10);
        sessionConfig.setSoLinger(0);

        // 清理上次任务
        final Handler handler1 = handler;
        if (handler1 != null) {
            Logger.verbose(TAG, "innerConnect removeAllMessages.");
            // Drops every pending handler message, including queued commands and any stale connect
            // result from an earlier attempt.
            handler1.removeCallbacksAndMessages(null);
        }

        final LoggingFilter loggingFilter = new LoggingFilter();
        if (DebugFlags.loggingEnabled) {
            loggingFilter.setMessageSentLogLevel(LogLevel.DEBUG);
            loggingFilter.setMessageReceivedLogLevel(LogLevel.DEBUG);
        } else {
            loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
            loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
        }

        // Keep-alive requests go out after 10 s of idleness and a missing reply counts as a
        // timeout after 30 s, which KeepAliveTimeoutHandler turns into a connection exception.
        // Forwarding the idle event lets MinaIoHandler.sessionIdle still see it.
        final KeepAliveFilter keepAliveFilter = new KeepAliveFilter(new KeepAliveFactory(), IdleStatus.BOTH_IDLE);
        keepAliveFilter.setForwardEvent(true);
        keepAliveFilter.setRequestInterval(10);
        keepAliveFilter.setRequestTimeout(30);
        keepAliveFilter.setRequestTimeoutHandler(new KeepAliveTimeoutHandler());

        // Filters are added in order: logging sits nearest the socket, the codec converts between
        // bytes and Packet, and keep-alive works on decoded packets.
        connector.getFilterChain().addLast("filter_log", loggingFilter);
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CodecFactory()));
        connector.getFilterChain().addLast("keep_alive", keepAliveFilter);
        connector.setHandler(new MinaIoHandler());

        // Built only once: on reconnect the maps survive, so packets still waiting for
        // confirmation are kept and resent over the new connection. innerDestroy clears the map,
        // so the next connect builds it again.
        if (waitConfirmPacketsMap.size() == 0) {
            Logger.verbose(TAG, "innerConnect init mWaitConfirmPacketsMap");
            for (int i = 1; i <= 7; i++) {
                ConcurrentHashMap<Integer, Packet> filesConfirmMap = new ConcurrentHashMap<>();
                waitConfirmPacketsMap.put(i, filesConfirmMap);
            }
            ConcurrentHashMap<Integer, Packet> commandConfirmMap = new ConcurrentHashMap<>();
            waitConfirmPacketsMap.put(8, commandConfirmMap);
        }

        if (connectRunnable == null) {
            Logger.verbose(TAG, "innerConnect create new ConnectRunnable");
            connectRunnable = new ConnectRunnable();
        }

        // The cached pool is created once per client lifetime and shut down only by innerDestroy;
        // ConnectRunnable, every socket task and TarFileTaskManager share it. Holding executorLock
        // around execute keeps innerDestroy from shutting the pool down in between.
        synchronized (executorLock) {
            if (executor == null) {
                executor = Executors.newCachedThreadPool(new ThreadFactory() {
                    public int sn = 0;

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "FileClient, " + (++sn));
                    }
                });
            }
            executor.execute(connectRunnable); // start connect
        }
        TarFileTaskManager.getInstance().setExecutor(executor);
        TarFileTaskManager.getInstance().setCallback(this);
    }

    @Override
    public void receiveOnePacketCommand(PacketCommand command) {
        super.receiveOnePacketCommand(command);
        int cmd = command.getCode();
        String param = command.getName();
        if (1053 == cmd) {
            if (param != null) {
                Logger.info(TAG, "receiveOnePacketCommand CODE_BOOK_PUBLIC_KEY public key length:" + (param.length()));
            } else {
                Logger.info(TAG, "receiveOnePacketCommand CODE_BOOK_PUBLIC_KEY public key : null");
            }
            if (CodeBookCompat.getInstance().isCodeBookSupported()) {
                CodeBookCompat.getInstance().setCodeBookParam(param);
            } else {
                Logger.info(TAG, "receiveOnePacketCommand CODE_BOOK_PUBLIC_KEY , don't have right codebook certification , set to empty");
                CodeBookCompat.getInstance().setCodeBookParam("");
            }
        } else if (3002 == cmd) {    // mtp 传输结果
            Logger.debug(TAG, "receiveOnePacketCommand MSG_MTP_TRANSFER_RESULT " + command.getName());
            if (!TextUtils.isEmpty(command.getName())) {
                String[] splits = CommandMessage.splitArgs(command.getName());
                // Results with fewer than two arguments are ignored.
                if (splits.length >= 2) {
                    MTPManager.getInstance().onTransferResult(splits[1], splits[0]);
                }
            }
        } else if (1056 == cmd) {
            CommandMessage message = messageFactory.createStringCommand(command.getCode(), command.getName());
            ThirdSettingConfig.getInstance().onSettingResult(message);
        }
    }

    /**
     * Runs on the handler thread for message 2. quited is set first so producers and socket tasks
     * stop taking work; failures are reported, sockets and session closed, and pending state
     * logged before the queues and confirm maps are cleared. Each of the four wait locks below is
     * notified so blocked threads wake, see quited and return. Finally the looper is quit, the
     * executor is interrupted with shutdownNow, and state and task references are reset, so a
     * later connect starts from scratch.
     */
    public final void innerDestroy() {
        quited = true;
        MTPManager.getInstance().stop();

        uploadSendFailedFiles();

        closeSessionAndSockets(true);
        closeMinaClient();
        Logger.verbose(TAG, "innerDestroy closeSessionAndSockets over");
        // Logged before the clears below, since it reads the very queues they empty.
        dumpRemainInfo();
        sendFilesDeque.clear();
        sendTarFilesQueue.clear();
        sendPriorityFilesQueue.clear();
        waitConfirmPacketsMap.clear();
        prepareTarFilesQueue.clear();
        sendPacketMap.clear();
        TarFileTaskManager.getInstance().stop();
        TarFileTaskManager.getInstance().clear();
        Logger.verbose(TAG, "innerDestroy clear queue over ");
        synchronized (idleLock) {
            idleLock.notifyAll();
        }

        synchronized (sendFilesLock) {
            sendFilesLock.notifyAll();
        }
        synchronized (priorityLock) {
            priorityLock.notifyAll();
        }

        synchronized (tarLock) {
            tarLock.notifyAll();
        }
        Logger.verbose(TAG, "innerDestroy notifyAll over ");
        Logger.verbose(TAG, "innerDestroy close handler thread ");
        Handler asyn = handler;
        if (asyn != null) {
            Looper looper = asyn.getLooper();
            // The field is nulled before the looper quits, so writeCommand and postHandlerMessage
            // drop work instead of posting to a dead queue, and connect creates a new thread next
            // time.
            handler = null;
            Logger.info(TAG, "innerDestroy mAsyncHandler = null.");
            if (looper != null) {
                looper.quit();
                Logger.info(TAG, "innerDestroy mAsyncHandler.getLooper().quit().");
            }
        }

        Logger.info(TAG, "innerDestroy close mExecutor thread pool");
        synchronized (executorLock) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
        // Together with the null task references below, this makes the next connect create a new
        // CommandSendTask and ConnectRunnable.
        state = 0;
        commandSendTask = null;
        connectRunnable = null;
    }

    /**
     * Decides whether a file goes to the tar-preparation queue. End markers (flag 4096) always do
     * and files without flag 256 never do. For the rest the real size is read, from an app-data
     * descriptor when the file is sent that way and from File.length otherwise, and stored on the
     * info; the file qualifies when it is no larger than the tar size limit and the tar cache is
     * not full. A file that does not qualify loses its tar extras so it is later handled as a
     * plain file.
     */
    public final boolean needPutInTarQueue(FileInfo info) {
        boolean put = false;
        if (info != null) {
            if (info.hasFlag(4096)) {
                Logger.info(TAG, "needPutInoTarFilesQueue FLAG_TYPE_END ");
                return true;
            }
            if (!info.hasFlag(256)) {
                return false;
            }
            File file = info.getFile();
            // Files outside SD card paths are read through the app data service only while that
            // service is started and the info asks for descriptor sending.
            boolean isUseAppDataService = AppDataServiceCompat.getInstance().isStarted() && !SDCardUtils.isSdcardPath(file.getAbsolutePath());
            boolean send_use_fd = FileInfo.isSendUseFd(info) && isUseAppDataService;
            long fileSize;
            if (send_use_fd) {
                ParcelFileDescriptor fileDescriptor = AppDataServiceCompat.getInstance().openAppDataFile(file.getAbsolutePath());
                if (fileDescriptor == null) {
                    // A descriptor that cannot be opened keeps the file out of tar preparation
                    // with its extras left in place.
                    return false;
                }
                fileSize = fileDescriptor.getStatSize();
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    Logger.info(TAG, "needPutInoTarFilesQueue " + e.getMessage());
                }
            } else {
                fileSize = file.length();
            }
            info.setLength(fileSize);
            put = fileSize <= TarFileTaskManager.getInstance().getTarFileMaxSize() &&
                    !TarFileTaskManager.getInstance().isCacheFull();
            if (!put) {
                Map<String, String> extraInfo = info.getExtraInfo();
                if (extraInfo != null) {
                    extraInfo.remove("tar_file_package_name");
                    extraInfo.remove("tar_file_type");
                    extraInfo.remove("untar_file_delay");
                    extraInfo.remove("untar_file_fix_modify_time");
                }
            }
        }
        return put;
    }

    /**
     * Routes one packet to a queue, blocking the caller while that queue is full.
     * bEnterPrepareTarQueue allows the tar-preparation path, isPriorityFirst keeps tar files out
     * of the tar queue and sends normal files to the front, and bHighestPriority skips every size
     * wait and uses the front of the queue where possible. Packets whose data is not a FileInfo
     * are queued nowhere; they only trigger the idle wake-up at the end.
     */
    public final void putPacketInSocketQueue(Packet packet, boolean bEnterPrepareTarQueue, boolean isPriorityFirst, boolean bHighestPriority) {
        // 如果退出了，则packet不应该继续进入SocketQueue
        if (quited) {
            Logger.alert(TAG, "putPacketInSocketQueue, mSendFileTaskQuited = true,return " + packet);
            return;
        }
        Object obj = packet.getData();
        if (obj instanceof FileInfo) {
            FileInfo info = (FileInfo) obj;
            // sendPacketMap 不记录结束包
            if (!info.hasFlag(4096)) {
                // putIfAbsent keeps the first packet for a path, so a file enqueued again, for
                // example by checkPacketTimeout, does not replace its entry.
                Packet pack = sendPacketMap.putIfAbsent(info.getFile().getAbsolutePath(), packet);
                if (pack != null) {
                    Logger.warn(TAG, "putPacketInSocketQueue , already contains :" + pack);
                }
            }
            if (bEnterPrepareTarQueue && needPutInTarQueue(info)) {
                // Waits in 1 s slices while 6000 or more files wait for packing;
                // getReceiveTripleQueue notifies prepareLock below that bound, and the loop
                // rechecks the size after every wake-up.
                while (!bHighestPriority && prepareTarFilesQueue.size() >= 6000) {
                    synchronized (prepareLock) {
                        if (DEBUG) {
                            Logger.verbose(TAG, "putPacketInSocketQueue, mSendPrepareTarFilesQueue.wait(300) mSendPrepareTarFilesQueue size = " + prepareTarFilesQueue.size()
                                    + Thread.currentThread());
                        }
                        try {
                            prepareLock.wait(1000L);
                        } catch (InterruptedException e) {
                            Logger.warn(TAG, "putPacketInSocketQueue InterruptedException :" + e.getMessage());
                        }
                    }
                }
                if (quited) { // 等待锁住后再次判断标志，防止此时被其他线程调用destroy
                    Logger.alert(TAG, "putPacketInSocketQueue, mSendFileTaskQuited =true,return 1, " + packet);
                    return;
                }
                prepareTarFilesQueue.offer(packet);
                if (DEBUG) {
                    Logger.debug(TAG, "putPacketInSocketQueue mSendPrepareTarFilesQueue " + info);
                }
                // Each prepared file kicks the tar packer and wakes flushTar so packing starts
                // without waiting out its 1 s pause.
                TarFileTaskManager.getInstance().startTar();
                synchronized (writeLock) {
                    writeLock.notifyAll();
                }
            } else if (info.isTarFile() && !isPriorityFirst) {
                while (!bHighestPriority && sendTarFilesQueue.size() >= 300) {
                    synchronized (tarLock) {
                        // 直接在放进来就做判断，防止停住发送的时候还往队列放文件
                        if (DEBUG) {
                            Logger.verbose(TAG, "putPacketInSocketQueue, mSendTarFilesQueue.wait(300) mSendTarFilesQueue size = " + sendTarFilesQueue.size()
                                    + Thread.currentThread());
                        }
                        try {
                            // The flag tells getNextSendPacket a producer is parked; it is reset
                            // after the wait whether that ended by notify or by timeout.
                            tarFilesWaiting = true;
                            tarLock.wait(1000L);
                            tarFilesWaiting = false;
                        } catch (InterruptedException e) {
                            Logger.warn(TAG, "putPacketInSocketQueue InterruptedException :" + e.getMessage());
                        }
                    }
                }
                if (quited) { // 等待锁住后再次判断标志，防止此时被其他线程调用destroy
                    Logger.alert(TAG, "putPacketInSocketQueue, mSendFileTaskQuited =true,return 2, " + packet);
                    return;
                }
                if (bHighestPriority) {
                    sendTarFilesQueue.offerFirst(packet);
                } else {
                    sendTarFilesQueue.offer(packet);
                }
                if (DEBUG) {
                    Logger.debug(TAG, "putPacketInSocketQueue  mSendTarFilesQueue.offer " + packet);
                }
                // MTP is notified because the tar queue is the one it sends from.
                MTPManager.getInstance().notifySendPacket();
            } else if (isPriorityFile(info)) {
                // Priority files (flag bit 0x80) queue up to 300 entries.
                while (!bHighestPriority && sendPriorityFilesQueue.size() >= 300) {
                    synchronized (priorityLock) {
                        // 直接在放进来就做判断，防止停住发送的时候还往队列放文件
                        if (DEBUG) {
                            Logger.verbose(TAG, "putPacketInSocketQueue, mSendPriorityFilesQueue.wait(300) mSendPriorityFilesQueue size = " + sendPriorityFilesQueue.size()
                                    + Thread.currentThread());
                        }
                        try {
                            priorityFilesWaiting = true;
                            priorityLock.wait(1000L);
                            priorityFilesWaiting = false;
                        } catch (InterruptedException e) {
                            Logger.warn(TAG, "putPacketInSocketQueue InterruptedException :" + e.getMessage());
                        }
                    }
                }
                if (quited) { // 等待锁住后再次判断标志，防止此时被其他线程调用destroy
                    Logger.alert(TAG, "putPacketInSocketQueue, mSendFileTaskQuited =true,return 3, " + packet);
                    return;
                }
                sendPriorityFilesQueue.offer(packet);
                if (DEBUG) {
                    Logger.debug(TAG, "putPacketInSocketQueue mSendPriorityFilesQueue.offer " + packet);
                }
            } else {
                // Every other file goes to the normal deque, which holds up to 100 entries.
                while (!bHighestPriority && sendFilesDeque.size() >= 100) {
                    synchronized (sendFilesLock) {
                        // 直接在放进来就做判断，防止停住发送的时候还往队列放文件
                        if (DEBUG) {
                            Logger.verbose(TAG, "putPacketInSocketQueue, mSendFilesDeque.wait(300) mSendFilesDeque size = " + sendFilesDeque.size()
                                    + Thread.currentThread());
                        }
                        try {
                            sendFilesWaiting = true;
                            sendFilesLock.wait(1000L);
                            sendFilesWaiting = false;
                        } catch (InterruptedException e) {
                            Logger.warn(TAG, "putPacketInSocketQueue InterruptedException :" + e.getMessage());
                        }
                    }
                }
                if (quited) { // 等待锁住后再次判断标志，防止此时被其他线程调用destroy
                    Logger.alert(TAG, "putPacketInSocketQueue, mSendFileTaskQuited =true,return 4, " + packet);
                    return;
                }

                // 优先处理文件
                if (bHighestPriority || isPriorityFirst || info.getSource() == 2 || info.getSource() == 7) {
                    sendFilesDeque.offerFirst(packet);
                    if (DEBUG) {
                        Logger.debug(TAG, "putPacketInSocketQueue mSendFilesDeque ,offerFirst " + packet + ", QueueSize:" + sendFilesDeque.size());
                    }
                } else {
                    sendFilesDeque.offerLast(packet);
                    if (DEBUG) {
                        Logger.debug(TAG, "putPacketInSocketQueue mSendFilesDeque ,offerLast " + packet + ", QueueSize:" + sendFilesDeque.size());
                    }
                }
            }
            // 在这里去除已经分类的小文件
            if (info.isTarFile()) {
                // Once a tar file is queued, the small files packed into it no longer need their
                // own sendPacketMap entries, unless the tar info carries flag 8192; the list is
                // then cleared in every case.
                if (!info.hasFlag(8192) && info.getTarSmallFileList() != null) {
                    for (String smallFile : info.getTarSmallFileList()) {
                        sendPacketMap.remove(smallFile);
                    }
                }
                info.clearTarSmallFiles();
            }
        }

        // A socket task that found nothing set isIdle, so the first new packet notifies idleLock
        // and tasks resume before their 1 s wait runs out.
        if (isIdle) {
            if (DEBUG) {
                Logger.debug(TAG, "putPacketInSocketQueue, get packet is idle, do mWatiLock notifyAll()");
            }
            isIdle = false;
            synchronized (idleLock) {
                idleLock.notifyAll();
            }
        }
    }

    @Override
    public FileInfo createFileInfo(FileMessage msg) {
        Objects.requireNonNull(msg.getTargetPath());
        FileInfo fileInfo = buildFileInfo(msg, getVersion());
        Packet packet = new Packet(8192, fileInfo);
        if (DebugFlags.DEBUG_WRITE) {
            Logger.debug(TAG, "writeInner, fileInfo " + fileInfo);
        }
        enqueuePacket(packet);
        return fileInfo;
    }

    /**
     * 移除和处置已经完成发送的命令
     */
    public final void removeConfirmCommands(int sessionIndex, ArrayList<Integer> value) {
        if (DEBUG) {
            Logger.info(TAG, "removeConfirmCommands sessionIndex = " + sessionIndex);
        }
        if (value != null && value.size() > 0) {
            if (DEBUG) {
                Logger.info(TAG, "removeConfirmCommands size = " + value.size());
            }
            ConcurrentHashMap<Integer, Packet> confirmMap = waitConfirmPacketsMap.get(sessionIndex);
            if (confirmMap != null) {
                int size = value.size();
                for (int i = 0; i < size; i++) {
                    Packet packet = confirmMap.remove(value.get(i));
                    if (packet != null) {
                        Object packetObject = packet.getData();
                        if (packetObject instanceof PacketCommand) {
                            sendOnePacketCommand((PacketCommand) packetObject);
                        } else {
                            Logger.warn(TAG, "removeConfirmCommands failed, packetObject == null");
                        }
                    } else {
                        Logger.warn(TAG, "removeConfirmCommands failed, packet == null, index:" + String.valueOf(value.get(i)));
                    }
                }
            } else {
                Logger.warn(TAG, "removeConfirmCommands error ! no sessionIndex? index:" + sessionIndex);
            }
            if (DEBUG) {
                Logger.info(TAG, "removeConfirmCommands end");
            }
        }
    }

    @Override
    public void sendMessage(DelegatingFileWriter delegatingFileWriter) {
        Packet packet = new Packet(8192, delegatingFileWriter);
        Logger.debug(TAG, "writeInner, fileInfo " + delegatingFileWriter);

        if (delegatingFileWriter.getUseTar()) {
            startTarAndNotify();
        }
        sendFilesDeque.offerFirst(packet);
    }

    /**
     * 移除和处置已经完成发送的文件包
     */
    public final void removeConfirmFiles(int sessionIndex, ArrayList<Integer> value) {
        if (value != null && value.size() > 0) {
            if (DEBUG) {
                Logger.info(TAG, "removeConfirmFiles begin:" + "size = " + value.size());
            }
            lastCheckTime = SystemClock.elapsedRealtime();
            ConcurrentHashMap<Integer, Packet> fileConfirmMap = waitConfirmPacketsMap.get(sessionIndex);
            if (fileConfirmMap != null) {
                /*
                 * 主要用于保存回传同步备份的结果
                 * key: 文件的token
                 */
                HashMap<String, Filter.PendingFiles> allSendFileInfoMap = new HashMap<>();

                int size = value.size();
                for (int i = 0; i < size; i++) {
                    Packet packet = fileConfirmMap.remove(value.get(i));
                    if (packet != null) {
                        Object packetObject = packet.getData();
                        if (packetObject instanceof FileInfo) {
                            FileInfo fileInfo = (FileInfo) packetObject;
                            String token = fileInfo.getToken();
                            Filter.PendingFiles pendingFiles = allSendFileInfoMap.get(fileInfo.getToken());
                            if (pendingFiles == null) {
                                pendingFiles = new Filter.PendingFiles();
                                allSendFileInfoMap.put(token, pendingFiles);
                            }

                            if (pendingFiles.fileInfos == null) {
                                pendingFiles.fileInfos = new ArrayList<>();
                            }

                            pendingFiles.fileCount += fileInfo.getFileCount();
                            if (fileInfo.isTarFile()) {
                                // The size is read before delete, because a deleted file reports a
                                // length of 0.
                                TarFileTaskManager.getInstance().addCacheSize(-fileInfo.getFile().length());
                                boolean fileDeleted = fileInfo.getFile().delete();
                                Logger.debug(TAG, "removeConfirmFiles delete zip file " + fileInfo.getFile().getAbsolutePath() +
                                        " delete=" + fileDeleted);
                            }

                            pendingFiles.fileInfos.add(fileInfo);

                            if (DEBUG) {
                                Logger.debug(TAG, "removeConfirmFiles file " + ",sIndex:" + sessionIndex + ", fileIndex:" + String.valueOf(value.get(i)) +
                                        " TOKEN:" + fileInfo.getToken() + " count=" + pendingFiles.fileCount + ", addSendFileInfo:" + fileInfo.getFile());
                            }
                        } else {
                            Logger.warn(TAG, "removeConfirmFiles failed, packetObject == null");
                        }
                    } else {
                        Logger.warn(TAG, "removeConfirmFiles failed, packet == null, index:" + String.valueOf(value.get(i)));
                    }
                }
                sendFileInfoMap(allSendFileInfoMap);
            } else {
                Logger.warn(TAG, "removeConfirmFiles no socketIndex? index:" + sessionIndex);
            }

            if (DEBUG) {
                Logger.info(TAG, "removeConfirmFiles end");
            }
        }
    }

    /**
     * Posts message 14, which the handler treats as a connection exception: state returns to 0 and
     * onConnectionException gets inner_type and obj. Callers use -1 for a keep-alive timeout and
     * -2 for a session exception. Dropped once the handler is gone.
     */
    public final void postHandlerMessage(int inner_type, Object obj) {
        Handler asyn = handler;
        if (asyn != null) {
            asyn.sendMessage(asyn.obtainMessage(14, inner_type, 0, obj));
        }
    }

    /**
     * Records the failure with a reason for result codes 1 to 4, leaving other codes unrecorded,
     * then still reports the file through sendFileInfo. Reached through handler message 13 with
     * the code chosen by SendFileSocketTask.
     */
    public final void sendOneFileFailed(FileInfo fileInfo, int sendFileResultCode) {
        if (fileInfo != null) {
            Logger.debug(TAG, "sendOneFileFailed: info = " + fileInfo + ", " + "token=" + fileInfo.getToken() + ", " + "sendFileResultCode= " + sendFileResultCode);
            switch (sendFileResultCode) {
                case 1:
                    recordSendFailedFile(fileInfo, "SEND_FAILED_FILE_NOT_EXISTS");
                    break;
                case 2:
                    recordSendFailedFile(fileInfo, "SEND_FAILED_FILE_READ_ERROR");
                    break;
                case 3:
                    recordSendFailedFile(fileInfo, "NO_CONFIRM_SEND_FAILED_IO_ERROR");
                    break;
                case 4:
                    recordSendFailedFile(fileInfo, "SEND_FAILED_FILE_RESEND_ABOVE_3_TIMES");
                    break;
                default:
                    break;
            }
            sendFileInfo(fileInfo);
        } else {
            Logger.info(TAG, "sendOneFile error (info == null)");
        }
    }

    /**
     * Completes the command channel after a successful connect: stores the session, flags every
     * unconfirmed command for resend, enables keep-alive on the session, writes the key bundle
     * directly and sends command 12345 through the task. The key bundle bypasses CommandSendTask,
     * so it gets no sequence number and is never resent. Because sendCommandPacket first runs
     * checkCommandConfirmPacket, the flagged old commands go out ahead of 12345.
     */
    public final void setSessionAndSendCommand(IoSession messageSession) {
        setSession(messageSession);
        CommandSendTask sendTask = commandSendTask;
        if (sendTask != null) {
            sendTask.setSessionAndResend(messageSession);
            messageSession.setAttribute("keep_alive", Boolean.TRUE);

            // 发送编码
            PacketCommand keyBundlesCommand = new PacketCommand(0, MessageFactory.joinArgs(BackupCrypto.generateKeyBundle()));
            messageSession.write(new Packet(4096, keyBundlesCommand));

            // 通知服务端建立服务端连接完毕
            PacketCommand connectForServer = new PacketCommand(12345, null);
            sendTask.sendCommandPacket(new Packet(4096, connectForServer));
        } else {
            Logger.warn(TAG, "setSessionAndSendCommand, sendCommandTask == null, maybe it changed in other place");
        }
    }

    /**
     * Assigns the connected sockets to indexes 1, 2, ... in the map's iteration order, which is
     * not fixed, so the priority socket may land on any index. An index without a task gets a new
     * SendFileSocketTask started on the executor; an existing task, kept across reconnects, just
     * receives the new socket, which wakes it and makes it resend its unconfirmed files. If the
     * client quit meanwhile, every task is closed and dropped.
     */
    public final void setSockets(HashMap<Socket, Boolean> createdSocketsMap) {
        if (createdSocketsMap == null) {
            return;
        }
        int index = 0;
        Iterator<Map.Entry<Socket, Boolean>> iterator = createdSocketsMap.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<Socket, Boolean> next = iterator.next();
            index++; // index auto ++ from 1
            SendFileSocketTask task;
            synchronized (socketTasks) {
                task = socketTasks.get(index);
                if (task == null) {
                    task = new SendFileSocketTask(index);
                    socketTasks.put(index, task);
                    Logger.info(TAG, "setSockets execute " + task);
                    synchronized (executorLock) {
                        if (executor != null && !executor.isShutdown()) {
                            // 任务开始
                            executor.execute(task);
                        }
                    }
                }
                task.setSocket(next.getKey(), next.getValue());
            }
        }

        if (quited) { // maybe,onStop called already.
            closeAllSocketTasks(true);
            Logger.info(TAG, "setSockets already quit clear mSendFileSocketTaskMap");
        }
    }

    @Override
    public void onFailed(@NonNull MtpSendPacket mtpSendPacket) {
        Logger.info(TAG, "doWhenMtpSendPacketSuccess");
        Packet packet = (Packet) mtpSendPacket.getOriginSendInfo();
        FileInfo fileInfo = (FileInfo) packet.getData();
        /*
         * 主要用于保存回传同步备份的结果
         * key: 文件的token
         */
        HashMap<String, Filter.PendingFiles> allSendFileInfoMap = new HashMap<>();
        // 将传输成功文件放入同步结果集合
        Filter.PendingFiles pendingFiles = new Filter.PendingFiles();
        allSendFileInfoMap.put(fileInfo.getToken(), pendingFiles);
        if (pendingFiles.fileInfos == null) {
            pendingFiles.fileInfos = new ArrayList<>();
        }
        pendingFiles.fileCount += fileInfo.getFileCount();
        if (fileInfo.isTarFile()) {
            TarFileTaskManager.getInstance().addCacheSize(-fileInfo.getFile().length());
            boolean fileDeleted = fileInfo.getFile().delete();
            Logger.debug(TAG, "doWhenMtpSendPacketSuccess delete zip file " + fileInfo.getFile().getAbsolutePath() +
                    " delete=" + fileDeleted);
        }
        Logger.info(TAG, "doWhenMtpSendPacketSuccess file TOKEN+" + fileInfo.getToken() + " count=" + pendingFiles.fileCount);
        pendingFiles.fileInfos.add(fileInfo);
        if (DEBUG) {
            Logger.notice(TAG, "doWhenMtpSendPacketSuccess fileInfo:" + fileInfo);
        }
        sendFileInfoMap(allSendFileInfoMap);
    }

    /**
     * Starts MTP sending on the shared executor only while state is 2, the value ConnectRunnable
     * stores after a successful connect.
     */
    public final void registerMtpCallback() {
        if (state == 2) {
            MTPManager.getInstance().startSend(executor, this);
        }
    }

    @Override
    public void destroy() {
        Handler asyn = handler;
        if (asyn != null) {
            Logger.verbose(TAG, "destroy");
            super.destroy();
            asyn.removeMessages(2);
            asyn.sendEmptyMessage(2);
        }
    }

    public final void startTarAndNotify() {
        TarFileTaskManager.getInstance().startTar();
        synchronized (writeLock) {
            writeLock.notifyAll();
        }
    }

    /**
     * Reports the collected records as one JSON string under SendFailedFileInfo and clears them;
     * nothing is sent when the list is empty.
     */
    public final void uploadSendFailedFiles() {
        if (sendFailedFiles.size() > 0) {
            String msg;
            Gson gson = new Gson();
            msg = gson.toJson(sendFailedFiles);
            Logger.debug(TAG, "uploadSendFailedFiles:" + msg);
            HashMap<String, String> map = new HashMap<>();
            map.put("SendFailedFileInfo", msg);
            // 上报
            StatisticsHelper.report(host.getContext().getApplicationContext(), "phone_clone_old_phone_send_fail_file_infos", map, false);
            sendFailedFiles.clear();
        }
    }

    /** A command to the new phone (BaseFileTransfer.setListener sends commands through it). */
    @Override
    public void connect2(int command, String params, int flag) {
        // Same path as writeCommand.
        writeCommand(command, params, flag);
    }

    @Override
    public void writeCommand(int code, String param, int channel) {
        Packet packet = new Packet(4096, new PacketCommand(code, param, channel));
        Handler asyn = handler;
        if (asyn != null) {
            asyn.sendMessage(asyn.obtainMessage(6, channel, 0, packet));
        } else if (DebugFlags.DEBUG_WRITE) {
            Logger.wtf(TAG, "write Command, mAsyncHandler is null! Ignore packet: " + packet);
        }
    }

    @Override
    public void onSendFailure(@NonNull MtpSendPacket mtpSendPacket) {
        Logger.warn(TAG, "onSendMtpPacketFailure");
        putPacketInSocketQueue((Packet) mtpSendPacket.getOriginSendInfo(), false, false, true);
    }

    @Override
    public void onMtpConnectionStateChanged(int oldState, int newState) {
        if (!isMtpSupported()) {
            return;
        }
        if (newState == 2 || newState == 1) {
            Logger.info(TAG, "onMtpConnectionStateChanged");
            writeCommand(3000, oldState + "&_&" + newState, 0);
            FilterChain filterChain = host.getFilterChain();
            if (filterChain != null) {
                filterChain.onMtpConnectionStateChanged(oldState, newState, BackupRestoreApplication.getGlobalContext());
            }
        }
    }

    @Override
    @Nullable
    public Packet getReceiveTripleQueue(boolean waitForConsume) {
        Packet packet;
        if (waitForConsume) {
            packet = prepareTarFilesQueue.forceTake();
        } else {
            packet = prepareTarFilesQueue.take();
        }
        if (prepareTarFilesQueue.size() < 6000) {
            synchronized (prepareLock) {
                prepareLock.notifyAll();
            }
        }
        return packet;
    }

    @Override
    public void stopTar() {
        try {
            synchronized (writeLock) {
                writeLock.notifyAll();
            }
        } catch (Exception e) {
            Logger.info(TAG, "forceStop " + e.getMessage());
        }
        Logger.info(TAG, "forceStop TarFileTask");
        synchronized (prepareLock) {
            prepareLock.notifyAll();
        }
    }

    @Override
    @androidx.annotation.Nullable
    public MtpSendPacket peekNext() {
        Packet tarPacket = getNextSendPacket(false, true);
        if (tarPacket == null) {
            return null;
        }
        // 此处获取到的tarPacket不为null，则fileInfo一定不为null
        FileInfo fileInfo = (FileInfo) tarPacket.getData();
        return new MtpSendPacket(new MtpSendInfo(fileInfo.getFile()
                .getAbsolutePath()
                .replaceFirst(PathConstants.INSTANCE.getInternalRootPathValue() + File.separator, ""), fileInfo.getTargetPath(), fileInfo.getFlag(),
                fileInfo.getFile().length(), fileInfo.getExtraInfo()), tarPacket);
    }

    /**
     * Keeps only the first ten failures, each with path, whether the file exists, its length and
     * the reason; later failures are not recorded.
     */
    public final void recordSendFailedFile(FileInfo fileInfo, String reason) {
        if (sendFailedFiles.size() < 10) {
            if (fileInfo != null) {
                final File file = fileInfo.getFile();
                if (file != null) {
                    SendFailedFileInfo info = new SendFailedFileInfo();
                    info.path = file.getAbsolutePath();
                    info.exists = file.exists();
                    info.length = file.length();
                    info.reason = reason;
                    sendFailedFiles.add(info);
                }
            }
        }
    }

    /**
     * Detects a stalled transfer, acting only when more than 120 s have passed since the last file
     * confirmation. If no socket is writing and every queue and file confirm map is empty, files
     * still in sendPacketMap were never sent and are enqueued again; if that map is empty too, a
     * MelsaRenSendProcessor host is asked to check its remaining records. lastCheckTime is not
     * updated here, so once stalled the check repeats on every command confirmation until a file
     * is confirmed.
     */
    public final void checkPacketTimeout() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastCheckTime > 120000L) {
            dumpRemainInfo();
            boolean isWritingPacket = false;
            // Counts the three send queues and the tar-preparation queue, but not files waiting
            // for confirmation, which are summed separately below.
            int ageSize = sendPriorityFilesQueue.size() + sendFilesDeque.size() + sendTarFilesQueue.size() + prepareTarFilesQueue.size();
            int waitConfirmFilePacketSize = 0;
            for (int i = 1; i <= 7; i++) {
                ConcurrentHashMap<Integer, Packet> confirmMap = waitConfirmPacketsMap.get(i);
                if (confirmMap != null) {
                    waitConfirmFilePacketSize += confirmMap.size();
                }
            }
            synchronized (socketTasks) {
                for (int i = 0; i < socketTasks.size(); i++) {
                    if (socketTasks.valueAt(i)
                            .isWriting()) {
                        isWritingPacket = true;
                        break;
                    }
                }
            }
            Logger.info(TAG, "checkPacketTimeout  time out!, sendQueueSize:" + ageSize + ",waitConfirmFilePacketSize:" + waitConfirmFilePacketSize + ", mSendPacketMap.size:" + sendPacketMap.size() + ", isWritingPacket:" + isWritingPacket);

            if (!isWritingPacket) {
                if (ageSize == 0 && waitConfirmFilePacketSize == 0) {
                    if (sendPacketMap.size() != 0) {
                        for (Packet packet : sendPacketMap.values()) {
                            Logger.debug(TAG, "checkPacketTimeout , putPacketInSocketQueue\uff1a" + packet);
                            // enqueuePacket may send the file back through tar preparation;
                            // putIfAbsent leaves its existing map entry in place.
                            enqueuePacket(packet);
                        }
                    } else { // 处理需要此处进行补偿的备份数据情况
                        AbsPluginProcessor second = host;
                        if (second instanceof MelsaRenSendProcessor) {
                            ((MelsaRenSendProcessor) second).checkRemainSendRecords();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void flushTar() {
        try {
            synchronized (writeLock) {
                writeLock.wait(1000L);
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "run " + e.getMessage());
        }
    }

    /**
     * Clears the filter chain and disposes the connector, releasing its I/O threads; failures are
     * only logged. The field keeps the disposed connector until innerConnect replaces it.
     */
    public final void closeMinaClient() {
        NioSocketConnector localConnector = connector;
        if (localConnector != null) {
            try {
                Logger.verbose(TAG, "closeMinaClient.");
                localConnector.getFilterChain()
                        .clear();
                localConnector.dispose();
            } catch (Exception e) {
                Logger.error(TAG, "closeMinaClient exception. " + e.getMessage());
            }
        }
    }

    public final void closeSessionOnly() {
        // Keeps the tasks registered, so a reconnect hands them new sockets instead of creating
        // new tasks.
        closeSessionAndSockets(false);
    }

    @Override
    public String encrypt(String name) {
        return BackupCrypto.encryptWithSecureKey(name);
    }

    /**
     * Tests bit 0x80 of the flag; for example flag 0x81 is a priority file and 0x101 is not.
     */
    public final boolean isPriorityFile(FileInfo fileInfo) {
        return (fileInfo.getFlag() & 0x80) == 128;
    }

    public final void enqueuePacket(Packet packet) {
        // Default route: tar preparation allowed, no priority, and the size limits apply.
        putPacketInSocketQueue(packet, true, false, false);
    }

    /**
     * 输出到合并队列时去除 tar 扩展属性
     */
    public final void enqueueStripped(Packet packet) {
        if (packet == null) {
            return;
        }
        putPacketInSocketQueue(stripTarExtras(packet), false, false, false);
    }

    /**
     * Removes the four tar extras from the FileInfo itself and wraps it in a new packet built with
     * 8192, the value createFileInfo uses for file packets. Non-file data comes back unchanged.
     */
    public final Packet stripTarExtras(Packet packet) {
        if (packet == null) {
            return packet;
        }
        if (packet.getData() instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) packet.getData();
            Map<String, String> extraInfo = fileInfo.getExtraInfo();
            if (extraInfo != null) {
                extraInfo.remove("tar_file_package_name");
                extraInfo.remove("tar_file_type");
                extraInfo.remove("untar_file_delay");
                extraInfo.remove("untar_file_fix_modify_time");
            }
            return new Packet(8192, fileInfo);
        }
        return packet;
    }

    public void sendCommand(int code, @NotNull String param) {
        // Goes through the base class's setListener, the same path onConnected uses for command
        // 1052.
        setListener(messageFactory.createStringCommand(code, param));
    }

    @Override
    public boolean isQuited() {
        return quited;
    }

    public void setServerAddress(String address) {
        serverAddress = address;
    }

    @Override
    public boolean isCanceled() {
        return quited;
    }

    /**
     * Tar files are packed while the client still sends.
     */
    @Override
    public boolean isReadyWriteTar() {
        return !quited;
    }

    @Override
    public void onFileInfoOutTarQueue(@NotNull Packet packet, boolean isEnd) {
        enqueueStripped(packet);
    }

    /**
     * Blocks the calling thread without reacting to interrupts until the session closes;
     * ConnectRunnable parks here for the whole connection.
     */
    public final void waitForSessionClose(IoSession ioSession) {
        if (ioSession != null) {
            ioSession.getCloseFuture()
                    .awaitUninterruptibly();
        }
    }

    @Override
    @Nullable
    public FileInfo toFileInfo(FileMessage msg) {
        return buildFileInfo(msg, getVersion());
    }

    @Override
    public int getQueueSize() {
        return sendPriorityFilesQueue.size() + sendFilesDeque.size() + sendTarFilesQueue.size();
    }

    @Override
    public void sendMtpInfo(@NonNull MtpSendPacket mtpSendPacket) {
        sendCommand(3001, GsonUtil.toJson(mtpSendPacket.getSendInfo()));
    }

    @Override
    public void sendPacket(Packet packet, boolean bEnterPrepareTarQueue, boolean isPriorityFirst, boolean bHighestPriority) {
        putPacketInSocketQueue(packet, bEnterPrepareTarQueue, isPriorityFirst, bHighestPriority);
    }

    /**
     * Does the blocking connect on a pool thread and then holds that thread until the command
     * session closes, so each live connection occupies one executor thread.
     */
    public class ConnectRunnable implements Runnable {
        /**
         * Read and written only inside the class-level lock in run.
         */
        public boolean running;

        public ConnectRunnable() {
        }

        @Override
        public void run() {
            synchronized (ConnectRunnable.class) {
                Logger.verbose(TAG, "run, task mConnectTaskRunning: " + running);
                if (running || state != 1) {
                    Logger.warn(TAG, "run in ConnectRunnable, return, mConnectTaskRunning = " + running + ", mConnectState =" + state);
                    return;
                }
                boolean connectSuccess = true;
                int failedReason = 0;
                // Cleared so nothing uses a session from an earlier connection while this one is
                // being built.
                setSession(null);
                running = true;
                IoSession messageSession = null;
                HashMap<Socket, Boolean> createdSocketsMap = new HashMap<>();

                if (commandSendTask == null) {
                    // Index 8 ties the task to the command confirm map built in innerConnect; the
                    // task is kept across reconnects, so its unconfirmed commands survive.
                    commandSendTask = new CommandSendTask(8);
                }
                // create session
                messageSession = connectSession();
                if (messageSession != null) {
                    // create sockets
                    createdSocketsMap = createSockets();
                    // Exactly seven sockets, six normal plus one priority, count as success; a
                    // null map or any other count fails the attempt.
                    if (createdSocketsMap == null || createdSocketsMap.size() != 7) {
                        // connect socket failed.
                        connectSuccess = false;
                        Logger.error(TAG, "run in ConnectRunnable, createSockets failed! sockets: " + createdSocketsMap);
                        failedReason = -5;
                    }
                } else {
                    Logger.error(TAG, "run in ConnectRunnable, createSession failed, mMsgSession == null");
                    connectSuccess = false;
                    failedReason = -3;
                }

                final Handler asyn = handler;
                if (connectSuccess) {
                    Logger.verbose(TAG, "run in ConnectRunnable, connect success");

                    // set attribute to session
                    setSessionAndSendCommand(messageSession);
                    // set sockets
                    setSockets(createdSocketsMap);
                    // register MTP callback
                    registerMtpCallback();
                    state = 2;
                    Logger.verbose(TAG, "run in ConnectRunnable, mConnectState = CONNECTION_STATE_CONNECTED");

                    if (asyn != null) {
                        Logger.verbose(TAG, "run in ConnectRunnable, connect success");
                        asyn.obtainMessage(10, 0, 0)
                                .sendToTarget();
                    }

                    StatisticsUtils.addOp(new StatisticsUtils.OpFlow(405).setIsKeyOp(true));
                    StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());

                    Logger.verbose(TAG, "run in ConnectRunnable, ConnectTask waitClose...");
                    // Blocks for the life of the connection; the cleanup below runs only after the
                    // session has closed.
                    waitForSessionClose(session);
                    Logger.verbose(TAG, "run in ConnectRunnable, ConnectTask closing...");
                } else {
                    // reset about connect
                    Logger.verbose(TAG, "run in ConnectRunnable, connect failed, failedReason = " + failedReason);
                    if (asyn != null) {
                        // Clears queued messages, including commands waiting as message 6, before
                        // the failure is reported.
                        asyn.removeCallbacksAndMessages(null);
                        asyn.obtainMessage(14, failedReason, 0, null)
                                .sendToTarget();
                    }

                    if (failedReason == -3) {
                        WifiStatisticsManager.getInstance().recordEvent(392);
                        StatisticsUtils.addOp(new StatisticsUtils.OpFlow(392).setIsKeyOp(true));
                        StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());
                    } else if (failedReason == -5) {
                        WifiStatisticsManager.getInstance().recordEvent(394);
                        StatisticsUtils.addOp(new StatisticsUtils.OpFlow(394).setIsKeyOp(true));
                        StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());
                    }
                }

                running = false;
                // A connect issued while this run was finishing has already set state 1 again, and
                // that value must survive so the next run can proceed.
                if (state != 1) {
                    state = 3;
                }
                closeMinaSession();
                closeMinaClient();
            }
        }

        /**
         * Tries to open the command session while state stays 1, re-reading the server address
         * from the Wi-Fi DHCP info before each try. From the sixth try on a different random port
         * is requested; after the eleventh failure it gives up and returns null. An exception
         * costs a 1.5 s pause, while a null session from the future retries at once.
         */
        public final IoSession connectSession() {
            int retryCount = 0;
            boolean needChangeRandomPort = false;
            IoSession localSession = null;
            while (state == 1) {
                try {
                    // 获取服务端的地址
                    WifiManager wifiManager = (WifiManager) BackupRestoreApplication.getGlobalContext()
                            .getApplicationContext()
                            .getSystemService("wifi");
                    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                    if (dhcpInfo != null) {
                        // The Wi-Fi DHCP server is taken as the receiver's address; without DHCP
                        // info the previous serverAddress is kept.
                        serverAddress = Formatter.formatIpAddress(dhcpInfo.serverAddress);
                    }

                    ConnectFuture connectFuture = connector.connect(new InetSocketAddress(serverAddress, RandomPortUtils.INSTANCE.getRandomPort(
                            1, needChangeRandomPort)));
                    connectFuture.awaitUninterruptibly();
                    localSession = connectFuture.getSession();
                    if (localSession != null) {
                        Logger.debug(TAG, "createSession " + "remoteP" + "" + "+" + "localP" + "" + (((InetSocketAddress) localSession.getRemoteAddress()).getPort() + "0000") + (((InetSocketAddress) localSession.getLocalAddress()).getPort()));
                        Logger.verbose(TAG, "createSession success");
                        break;
                    } else {
                        Logger.warn(TAG, "createSession, localSession == null");
                    }
                } catch (Exception exception) {
                    Logger.warn(TAG, "createSession RuntimeIoException :" + exception.getMessage());
                    Logger.warn(TAG, "createSession, Exception on Creating sessions.");
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        Logger.warn(TAG, "createSession InterruptedException :" + e.getMessage());
                    }
                    WifiStatisticsManager.getInstance().recordEvent(388);
                    StatisticsUtils.addOp(new StatisticsUtils.OpFlow(388).setIsKeyOp(true));
                    StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());
                }

                retryCount++;
                if (session == null) {
                    Logger.warn(TAG, "createSession, Retry create sessions init connect, Retry: " + retryCount + " (max 5)");
                    WifiStatisticsManager.getInstance().recordEvent(393);
                    StatisticsUtils.addOp(new StatisticsUtils.OpFlow(393).setIsKeyOp(true));
                    StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());
                }
                // Example: after the fifth failure retryCount is 5, so the sixth and later tries
                // ask for a changed port.
                needChangeRandomPort = (retryCount >= 5);
                if (retryCount > 10) { // 失败重连最大次数：10次
                    WifiStatisticsManager.getInstance().recordEvent(392);
                    StatisticsUtils.addOp(new StatisticsUtils.OpFlow(392).setIsKeyOp(true));
                    StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());
                    break;
                }
            }
            Logger.verbose(TAG, "createSession, while over mConnectState = " + state);
            return localSession;
        }

        /**
         * Opens six normal sockets (mapped to false) and one priority socket (mapped to true),
         * each with a 10 s connect timeout and SO_LINGER 0. Any failure closes the sockets opened
         * so far on the next pass and starts over, with a 1.5 s pause, a port change from the
         * sixth try and null after eleven failures. If state leaves 1 first, the map comes back
         * short and ConnectRunnable fails with -5.
         */
        public final HashMap<Socket, Boolean> createSockets() {
            HashMap<Socket, Boolean> createdSocketsMap = new HashMap<>();
            // Cleared here so the socket tasks and producers may run on this new connection after
            // an earlier destroy.
            quited = false;
            int retryCount = 0;
            boolean needChangeRandomPort = false;
            while (state == 1) {
                if (createdSocketsMap.size() != 0) {
                    Logger.error(TAG, "create sockets retry, close created a few sockets first.");
                    Iterator<Map.Entry<Socket, Boolean>> iterator = createdSocketsMap.entrySet()
                            .iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next()
                                    .getKey()
                                    .close();
                        } catch (Exception e) {
                            Logger.error(TAG, "close created a few sockets exception.");
                        }
                    }
                    createdSocketsMap.clear();
                }
                try {
                    // create normal file transfer sockets
                    for (int i = 0; i < 6; i++) {
                        Socket socket = new Socket();
                        socket.setSoLinger(true, 0);
                        socket.connect(new InetSocketAddress(serverAddress, RandomPortUtils.INSTANCE.getRandomPort(2,
                                needChangeRandomPort)), 10000);
                        createdSocketsMap.put(socket, false);
                        Logger.debug(TAG,
                                "createSockets, create normal socket - " + i + ". P+localP: " + socket.getPort() + "0000" + socket.getLocalPort());
                    }
                    for (int i = 0; i < 1; i++) { // create priority file transfer sockets
                        Socket socket = new Socket();
                        socket.setSoLinger(true, 0);
                        socket.connect(new InetSocketAddress(serverAddress, RandomPortUtils.INSTANCE.getRandomPort(2,
                                needChangeRandomPort)), 10000);
                        createdSocketsMap.put(socket, true);
                        Logger.debug(TAG,
                                "createSockets, create priority socket - " + i + ". P+localP: " + socket.getPort() + "0000" + socket.getLocalPort());
                    }
                    break;
                } catch (IOException exception) {
                    Logger.warn(TAG, "createSockets, Exception on create sockets!");
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        Logger.warn(TAG, "createSockets InterruptedException :" + e.getMessage());
                    }
                    if (exception instanceof SocketTimeoutException) {
                        StatisticsUtils.addOp(new StatisticsUtils.OpFlow(395).setIsKeyOp(true));
                        StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());
                    } else {
                        StatisticsUtils.addOp(new StatisticsUtils.OpFlow(396).setIsKeyOp(true));
                        StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());
                    }
                }

                retryCount++;
                Logger.verbose(TAG, "createSockets, Retry create Sockets.");
                needChangeRandomPort = (retryCount >= 5);
                if (retryCount > 10) { // give up
                    return null;
                }
            }
            Logger.verbose(TAG, "createSockets, while over mConnectState = " + state);
            return createdSocketsMap;
        }
    }

    /**
     * Numbers outgoing commands, keeps each in the command confirm map until the receiver confirms
     * its number, and resends those that stay unconfirmed. Commands normally reach it on the
     * handler thread through message 6; setSessionAndSendCommand also calls it from the connect
     * thread.
     */
    public class CommandSendTask {
        public final int sessionIndex;
        public final String tag;
        public IoSession session;
        public boolean needResend;
        /**
         * Never reset, so sequence numbers keep increasing across reconnects and resends.
         */
        public int sequence;
        public long lastCheckTime;
        /* 保存已经发送出去但是还没有确认的命令，key为序号，value为命令本身 */
        public final ConcurrentHashMap<Integer, Packet> confirmPackets;

        public CommandSendTask(int sessionIndex) {
            this.sessionIndex = sessionIndex;
            // The same map object as entry 8 of waitConfirmPacketsMap, from which
            // removeConfirmCommands removes; innerConnect must have created it before this
            // constructor runs.
            this.confirmPackets = waitConfirmPacketsMap.get(sessionIndex);
            this.tag = "SendCommandTask_" + sessionIndex;
        }

        @SuppressLint({"UseSparseArrays"})
        public final void checkCommandConfirmPacket() {
            if (needResend) {
                needResend = false;
                Logger.verbose(tag, "checkCommandConfirmPacket resendAllConfirmPacket.");
                ArrayList<Packet> confirmPackets4Resend = new ArrayList<>(confirmPackets.values());
                // Copied and cleared first because writeCommandPacket puts each packet back under
                // a new number.
                confirmPackets.clear();
                for (Packet packet : confirmPackets4Resend) {
                    writeCommandPacket(packet);
                }
                Logger.verbose(tag, "checkCommandConfirmPacket resendAllConfirmPacket over. clear confirm packets");
            }

            long nowTime = System.nanoTime();
            if (nowTime - lastCheckTime > 10000000000L) {
                lastCheckTime = nowTime;
                HashMap<Integer, Packet> needResendPackets = new HashMap<>();
                Iterator<Map.Entry<Integer, Packet>> iterator = confirmPackets.entrySet()
                        .iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Packet> entry = iterator.next();
                    PacketCommand command = (PacketCommand) entry.getValue()
                            .getData();
                    if (command != null) {
                        long timeFromSent = nowTime - command.getTimestamp();
                        if (timeFromSent > 10000000000L) {
                            if (command.getAttempts() < 2) {
                                needResendPackets.put(entry.getKey(), entry.getValue());
                                command.incrementAttempts();
                            } else {
                                Logger.notice(tag, "checkCommandConfirmPacket, has resend 3 times, not do resend, pls check session : " + command);
                            }
                            Logger.warn(tag, "checkCommandConfirmPacket, find timeout command: " + timeFromSent / 1000000 + "ms, command:" + command);
                        } else if (DEBUG) {
                            Logger.info(tag, "checkCommandConfirmPacket, command duration from sent: " + timeFromSent / 1000000 + "ms, command:" + command);
                        }
                    }
                }

                int timeoutSize = needResendPackets.size();
                if (timeoutSize > 0) {
                    Logger.verbose(tag, "checkConfirmPacket, has timeout command, do resend " + timeoutSize + " files, update all timeout size:" + timeoutSize);
                    Iterator<Map.Entry<Integer, Packet>> resendIterator = needResendPackets.entrySet()
                            .iterator();
                    Packet removePacket;
                    while (resendIterator.hasNext()) {
                        Map.Entry<Integer, Packet> entry = resendIterator.next();
                        // Removed under the old number before the rewrite stores it under a new
                        // one, so each command appears once in the map.
                        removePacket = confirmPackets.remove(entry.getKey());
                        if (removePacket != null) {
                            writeCommandPacket(removePacket);
                        } else {
                            Logger.warn(tag, "checkConfirmPacket, remove failed, do not resend. index:" + entry.getKey());
                        }
                    }
                }
            }
        }

        /**
         * The resend check needs a session; without one the packet is still numbered and stored,
         * so it goes out after setSessionAndResend.
         */
        public final void sendCommandPacket(Packet packet) {
            if (session != null) {
                checkCommandConfirmPacket();
            } else {
                Logger.warn(tag, "sendCommandPacket, session is null!, do not check confirm packet");
            }
            writeCommandPacket(packet);
        }

        /**
         * Stores the packet under the next sequence number before writing, so the entry exists
         * before the receiver can confirm it, stamps channel and sequence on the command
         * (setRetryCount receives the sequence) and records the send time after the write, which
         * the 10 s timeout is measured from.
         */
        public final void writeCommandPacket(Packet packet) {
            sequence++;
            confirmPackets.put(sequence, packet);
            PacketCommand packetCommand = (PacketCommand) packet.getData();
            packetCommand.setChannelId(sessionIndex);
            packetCommand.setRetryCount(sequence);
            Logger.notice(tag, "sendCommandPacket, command:" + packetCommand);
            IoSession localSession = session;
            if (localSession != null) {
                localSession.write(packet);
            } else {
                Logger.warn(tag, "writeMsgByMina, session is null!");
            }
            packetCommand.setTimestamp(System.nanoTime());
        }

        public void setSessionAndResend(IoSession session) {
            this.session = session;
            // The actual resend happens on the next sendCommandPacket, through
            // checkCommandConfirmPacket.
            needResend = true;
        }
    }

    /**
     * One per file socket, running on the executor for the client's lifetime; it survives
     * reconnects and receives new sockets through setSocket. It pulls packets from the shared
     * queues, writes each with its header, and keeps it in its confirm map under a per-socket
     * packet index until removeConfirmFiles drops it or the timeout check resends it.
     */
    public class SendFileSocketTask implements Runnable {

        public final int socketIndex;
        public final String tag;
        public final ConcurrentHashMap<Integer, Packet> confirmFiles;
        public final Object waitLock = new Object();
        /**
         * Header buffer reused for every packet of this task, so tasks never share one.
         */
        public final byte[] encodeBuffer;
        public Socket socket;
        public OutputStream outputStream;
        /**
         * Incremented for each file written and never reset; the receiver confirms files by this
         * index.
         */
        public int packetIndex;
        public boolean usePriority;
        public long lastResendCheckTime;
        public boolean needResendAll;
        public volatile boolean writing = false; // 是否正在写先加入到socket队列中的文件

        public SendFileSocketTask(int socketIndex) {
            this.confirmFiles = waitConfirmPacketsMap.get(socketIndex);
            this.encodeBuffer = new byte[524280];
            this.socketIndex = socketIndex;
            this.tag = "SocketTask_" + socketIndex;
            // The socket index doubles as the traffic key, so each socket's counter restarts when
            // its task is created.
            PerformanceStatisticsManager.resetUidTraffic(socketIndex);
        }

        /**
         * Set by closeAllSocketTasks so reConnectIfNeed does not reopen a deliberately closed
         * socket; cleared by setSocket.
         */
        public volatile boolean socketClosing = false;

        /**
         * Closes the stream, then the socket, ignoring errors, and nulls both so run falls back to
         * waiting for a socket; removeTask also unregisters the task.
         */
        public final void closeStreamAndSocket(boolean removeTask) {
            Logger.verbose(tag, "closeStreamAndSocket is remove: " + removeTask);
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                Logger.error(tag, "closeStreamAndSocket mOutputStream exception :" + e.getMessage());
            }
            outputStream = null;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Logger.error(tag, "closeStreamAndSocket mSocket exception :" + e.getMessage());
            }
            socket = null;

            if (removeTask) {
                synchronized (socketTasks) {
                    try {
                        socketTasks.remove(socketIndex);
                    } catch (Exception e) {
                        Logger.error(tag, "closeStreamAndSocket clear TaskMap exception :" + e.getMessage());
                    }
                }
            }
        }

        /**
         * After a write failure it tries up to six direct reconnects to a file port, asking for a
         * different random port from the fourth try on, with no pause between tries. Unlike
         * setSocket it does not request a resend of everything, so unconfirmed files rely on the
         * timeout check. If every try fails the socket stays null and run waits for setSocket,
         * handing its unconfirmed files back to the queues meanwhile.
         */
        public final void reConnectIfNeed() {
            closeStreamAndSocket(false);
            if (quited || socketClosing) {
                // 已退出或 socket 主动关闭时不重连
                return;
            }
            Logger.info(tag, "reConnectIfNeed");
            int retryCount = 0;  // 失败重连尝试下连接
            while (retryCount < 6) {
                boolean change = (retryCount >= 3); // 更换随机端口
                Socket tmpSocket = new Socket();
                try {
                    tmpSocket.connect(new InetSocketAddress(serverAddress, RandomPortUtils.INSTANCE.getRandomPort(2, change)), 10000);
                    Logger.info(tag, "reConnectIfNeed Success");
                    outputStream = tmpSocket.getOutputStream();
                    this.socket = tmpSocket;
                    break;
                } catch (IOException exception) {
                    try {
                        tmpSocket.close();
                    } catch (Exception e) {
                        Logger.error(tag, "reConnectIfNeed failure close socket exception. " + exception.getMessage());
                    }
                    Logger.error(tag, "reConnectIfNeed failure " + retryCount);
                }
                retryCount++;
            }
        }

        /**
         * 循环读取并发送文件, 直到读取到的文件为 null
         */
        public final void sendCommonFilePacket(Packet packet) {
            writing = true;
            final Handler asyn = handler;
            DelegatingFileWriter delegatingFileWriter = (DelegatingFileWriter) packet.getData();

            Logger.info(tag, "sendCommonFilePacket " + integerListMapType);
            FileInfo prevFileInfo = null;
            try {
                while (!quited) {
                    OutputStream lastOutputStream = outputStream;
                    if (lastOutputStream == null) {
                        Logger.error(tag, "sendCommonFilePacket outputStream null");
                        delegatingFileWriter.getSendFileRecord()
                                .setResult(1);
                        // 写完之后一定要关闭fileinfo中的流
                        delegatingFileWriter.getSendFileRecord().closeStream();
                        delegatingFileWriter.setRunning(false);
                        delegatingFileWriter.setPaused(true);
                        return;
                    }

                    FileInfo writeFileInfo;
                    // With tar enabled the next file comes from the tar packer, otherwise straight
                    // from the writer.
                    if (delegatingFileWriter.getUseTar() && TarFileTaskManager.getInstance()
                            .isTarEnabled()) {
                        writeFileInfo = TarFileTaskManager.getInstance()
                                .takeTarFileInfo(delegatingFileWriter);
                    } else {
                        writeFileInfo = delegatingFileWriter.readFileInfo(getVersion(), delegatingFileWriter.getToken(), false);
                    }
                    if (writeFileInfo == null) {
                        Logger.info(tag, "sendCommonFilePacket t=" + delegatingFileWriter.getToken() + " last check " + socketIndex + "," + packetIndex);
                        if (prevFileInfo != null) {
                            prevFileInfo.setResendCount(2);
                            // The batch's last file stands for the whole batch in the confirm map.
                            confirmFiles.put(packetIndex, new Packet(8192, prevFileInfo));
                            return;
                        }

                        Logger.info(tag, "sendCommonFilePacket " + delegatingFileWriter.getToken() + " not data");
                        delegatingFileWriter.getSendFileRecord()
                                .setResult(1);
                        // 写完之后一定要关闭fileinfo中的流
                        delegatingFileWriter.getSendFileRecord().closeStream();
                        delegatingFileWriter.setRunning(true);
                        delegatingFileWriter.setPaused(true);
                        return;
                    }

                    packetIndex++;
                    writeFileInfo.setSendSocketIndex(socketIndex);
                    writeFileInfo.setIndexInSocket(packetIndex);
                    ByteBuffer fastwriteBuffer = PacketEncoder.encodeToBuffer(packet.getFlag(), packet.getType(), writeFileInfo, writeFileInfo.getLength(), encodeBuffer,
                            FileClient.this.isActive());

                    // The encoded header is copied out of the shared buffer into an exact-size
                    // array before the write.
                    byte[] bytes = new byte[fastwriteBuffer.limit()];
                    fastwriteBuffer.get(bytes);
                    lastOutputStream.write(bytes);
                    delegatingFileWriter.writeFile(writeFileInfo, lastOutputStream, FileClient.this.isActive(), socketIndex);
                    if (!delegatingFileWriter.isRunning()) {
                        throw new IOException("write file failure");
                    }
                    writeFileInfo.setSentTime(System.nanoTime());
                    prevFileInfo = writeFileInfo;
                }
            } catch (IOException e) {
                Logger.error(tag, "sendCommonFilePacket " + e.getMessage());
                delegatingFileWriter.getSendFileRecord()
                        .setResult(1);
                delegatingFileWriter.setRunning(false);
                reConnectIfNeed();
            } finally {
                Logger.info(tag, "finally setWriteFinish");
                writing = false;
                delegatingFileWriter.setPaused(true);
            }
        }

        /**
         * Writes one file: the header from PacketEncoder, then exactly the announced length
         * through copyStreamDefault, xor-encoded while isActive holds. A file that cannot be
         * opened is reported through handler message 13 with code 1 (no descriptor or file
         * missing) or 2 (not found) and is not kept for resend. After any write attempt,
         * successful or not, the packet goes into confirmFiles for the timeout check; a
         * SocketException also reconnects.
         */
        public final void sendPacket(Packet packet) {
            if (packet.getData() instanceof DelegatingFileWriter) {
                sendCommonFilePacket(packet);
                return;
            }
            // The index is taken even when the file then fails to open, so confirmed indexes can
            // have gaps.
            packetIndex++;
            FileInfo fileInfo = (FileInfo) packet.getData();
            fileInfo.setSendSocketIndex(socketIndex);
            fileInfo.setIndexInSocket(packetIndex);
            File file = fileInfo.getFile();
            final Handler asyn = handler;
            boolean isUseAppDataService = AppDataServiceCompat.getInstance().isStarted() && !SDCardUtils.isSdcardPath(file.getAbsolutePath());
            boolean send_use_fd = FileInfo.isSendUseFd(fileInfo) && isUseAppDataService;

            if (DEBUG) {
                Logger.debug(tag, "sendPacket " + fileInfo);
            }
            writing = true;
            FileInputStream curInputStream = null;
            ParcelFileDescriptor fd = null;
            // file
            try {
                if (send_use_fd) {
                    fd = AppDataServiceCompat.getInstance().openAppDataFile(file.getAbsolutePath());
                    if (fd == null) {
                        if (asyn != null) {
                            asyn.sendMessage(asyn.obtainMessage(13, 1, 0, packet));
                        }
                        writing = false;
                        return;
                    }
                    curInputStream = new FileInputStream(fd.getFileDescriptor());
                } else {
                    curInputStream = new FileInputStream(file);
                }
            } catch (FileNotFoundException e) {
                Logger.warn(tag, "sendPacket  file not found " + file.getAbsolutePath() + " , " + Logger.getStackTraceString(tag, e.getStackTrace()));
                if (asyn != null) {
                    asyn.sendMessage(asyn.obtainMessage(13, 2, 0, packet));
                }
                writing = false;
                return;
            } catch (Exception ex) {
                Logger.warn(tag, "sendPacket exception file" + file.getAbsolutePath() + " , " + Logger.getStackTraceString(tag, ex.getStackTrace()));
            }
            try {
                long fileLength = 0;
                if (send_use_fd) {
                    fileLength = fd.getStatSize();
                } else {
                    fileLength = file.length();
                }

                // A zero length counts as missing only for regular files; an existing empty file
                // is still sent as an empty packet. The finally block below still closes the
                // stream on this return.
                if (fileLength == 0 && !send_use_fd && !file.exists()) {
                    if (asyn != null) {
                        asyn.sendMessage(asyn.obtainMessage(13, 1, 0, packet));
                    }
                    Logger.wtf(tag, "sendPacket file not exist:" + file);
                    return;
                }

                ByteBuffer encodeBuffer = PacketEncoder.encodeToBuffer(packet.getFlag(), packet.getType(), fileInfo, fileLength, this.encodeBuffer, FileClient.this.isActive());
                byte[] bytes = new byte[encodeBuffer.limit()];
                encodeBuffer.get(bytes);
                outputStream.write(bytes);
                // Header bytes count toward this socket's traffic as well as the file content.
                PerformanceStatisticsManager.accumulateUidTraffic(socketIndex, encodeBuffer.limit());
                copyStreamDefault(curInputStream, outputStream, fileLength, FileClient.this.isActive(), socketIndex);
                fileInfo.setSentTime(System.nanoTime());
                // Put packet into sent queue.
                if (DEBUG) {
                    Logger.verbose(tag, "sendPacket put confirm index:" + fileInfo.getIndexInSocket());
                }
                confirmFiles.put(packetIndex, packet);
                // Removal by path marks the file as fully written; a missing entry, as when a file
                // is written again on resend, is only logged.
                if (sendPacketMap.remove(file.getAbsolutePath()) == null) {
                    Logger.info(tag, "sendPacket. remove from mSendPacketMap got null!! key:" + file.getAbsolutePath());
                }
            } catch (Exception e) {
                Logger.error(tag, "sendPacket Exception :" + e.getMessage());
                confirmFiles.put(packetIndex, packet);
                if (e instanceof SocketException) {
                    reConnectIfNeed();
                }
            } finally {
                if (send_use_fd) {
                    CloseableUtils.closeSafely(false, fd);
                }
                CloseableUtils.closeSafely(false, curInputStream);
                writing = false;
            }
        }

        /**
         * 设置 socket 目标
         *
         * @param usePriority priority?
         */
        public void setSocket(Socket usedSocket, boolean usePriority) {
            socketClosing = false;
            try {
                socket = usedSocket;
                outputStream = socket.getOutputStream();
                this.usePriority = usePriority;
                Logger.verbose(tag, "setSocket socket[" + socketIndex + "]  mUsePriority = " + this.usePriority);
                lastResendCheckTime = System.nanoTime();
                needResendAll = true;
                synchronized (waitLock) {
                    waitLock.notify();
                }
            } catch (IOException e) {
                Logger.error(tag, "setSocket IOException :" + e.getMessage());
                closeStreamAndSocket(false);
            }
        }

        @SuppressLint("UseSparseArrays")
        @Override
        public void run() {
            Logger.verbose(tag, "SendFileSocketTask socket[" + socketIndex + "] run start");
            while (!quited) {
                if (socket == null) {
                    Logger.verbose(tag, "SendFileSocketTask run wait for socket connect...");
                    synchronized (waitLock) {
                        try {
                            waitLock.wait(3000L);
                        } catch (InterruptedException e) {
                            Logger.warn(tag, "mSocketWaitLock waiting interrupt");
                            break;
                        }
                    }

                    if (!confirmFiles.isEmpty()) {
                        Logger.info(tag, "run resend files may lost");
                        for (Packet packet : confirmFiles.values()) {
                            // With isPriorityFirst and bHighestPriority, tar files skip the tar
                            // queue and normal files go to the front of the normal deque.
                            putPacketInSocketQueue(packet, false, true, true);
                        }
                        confirmFiles.clear();
                    }
                    continue;
                }

                if (needResendAll) {
                    needResendAll = false;
                    ArrayList<Packet> confirmFiles4Resend = new ArrayList<>(confirmFiles.values());
                    Logger.info(tag, "SendFileSocketRunnable run resendAllConfirmFiles. mConfirmFiles.size:" + confirmFiles.size());
                    confirmFiles.clear();
                    for (Packet packet : confirmFiles4Resend) {
                        Logger.debug(tag, "SendFileSocketRunnable run resendAllConfirmFiles send:" + packet);
                        sendPacket(packet);
                    }
                    Logger.verbose(tag, "run resendAllConfirmFiles over. clear confirm files");
                }

                long nowTime = System.nanoTime();
                // Example with the 60 s default: a file sent at t=0 and never confirmed is resent
                // at the first check past 60 s, resent again at a later check, and at the third
                // overdue check, with resend count 2, dropped and reported as failed with code 4.
                // Checks run once a minute and each resend refreshes the send time, so gaps fall
                // between 60 and 120 s.
                if (nowTime - lastResendCheckTime > 60000000000L) { // 1min
                    lastResendCheckTime = nowTime;
                    // check resend
                    HashMap<Integer, Packet> needResend = new HashMap<>();
                    HashMap<Integer, Packet> resendTimeoutFiles = new HashMap<>();
                    // 遍历本次连接已发送确认列表中的所有文件
                    for (Map.Entry<Integer, Packet> fileEntry : confirmFiles.entrySet()) {
                        FileInfo fileInfo = (FileInfo) fileEntry.getValue()
                                .getData();
                        if (fileInfo != null) {
                            long timeFromSent = nowTime - fileInfo.getSentTime();
                            if (timeFromSent > fileTimeoutDuration) { // 超过确认超时时间
                                if (fileInfo.getResendCount() < 2) { // 重试次数小于 2
                                    needResend.put(fileEntry.getKey(), fileEntry.getValue()); // 加入到重传列表中
                                    fileInfo.increaseResendCount(); // 递增重试次数
                                } else {
                                    // 尝试3次均没有确认的文件，不再重传
                                    resendTimeoutFiles.put(fileEntry.getKey(), fileEntry.getValue());
                                }
                                Logger.warn(tag, "run check resend, find timeout files: " + timeFromSent / 1000000
                                        + "ms, timeOutDuration is " + fileTimeoutDuration / 1000000 + "ms, file:" + fileInfo);
                            } else if (DEBUG) {
                                Logger.debug(tag, "run check resend, sent time pass: " + timeFromSent / 1000000 + "ms, file:" + fileInfo);
                            }
                        }
                    }

                    if (resendTimeoutFiles.size() > 0) {
                        Iterator<Map.Entry<Integer, Packet>> resendIterator = resendTimeoutFiles.entrySet()
                                .iterator();
                        Packet failedPacket;
                        while (resendIterator.hasNext()) {
                            Map.Entry<Integer, Packet> failedFile = resendIterator.next();
                            // The failure is reported even when the removal finds nothing, using
                            // the packet captured during the scan.
                            failedPacket = confirmFiles.remove(failedFile.getKey());
                            if (failedPacket != null) {
                                Logger.wtf(tag, "run check resend, has resend 3 times, remove from mConfirmFiles and do sentFile(), fileInfo:" + failedPacket.getData());
                            } else {
                                Logger.warn(tag, "run check resend, packet is null");
                            }
                            Handler asyn = handler;
                            if (asyn != null) {
                                asyn.sendMessage(asyn.obtainMessage(13, 4, 0, failedFile.getValue()));
                            }
                        }
                        resendTimeoutFiles.clear();
                    }

                    int needResendSize = needResend.size();
                    if (needResendSize > 0) {
                        Logger.verbose(tag, "run check resend, has timeout files, do resend " + needResendSize + " files, update all timeout size:" + needResendSize);
                        Iterator<Map.Entry<Integer, Packet>> resendIterator = needResend.entrySet()
                                .iterator();
                        Packet resendPacket;
                        while (resendIterator.hasNext()) {
                            Map.Entry<Integer, Packet> resendFile = resendIterator.next();
                            resendPacket = confirmFiles.remove(resendFile.getKey()); // 移除待重传列表中的文件
                            if (resendPacket != null) {
                                sendPacket(resendPacket); // 重新发送
                            } else {
                                Logger.warn(tag, "run check resend, remove failed, do not resend. index:" + resendFile.getKey());
                            }
                        }
                        needResend.clear();
                    }
                }
                // usePriority is true only for the task that received the priority socket in
                // setSockets.
                Packet packet = getNextSendPacket(usePriority, false);

                if (packet == null) {
                    synchronized (idleLock) {
                        try {
                            long startWaitTime = System.currentTimeMillis();
                            idleLock.wait(1000L);
                            if (DEBUG) {
                                long wasteTime = System.currentTimeMillis() - startWaitTime;
                                Logger.verbose(tag, "run, isEmpty so mWaitWriteFileLock.wait over in " + wasteTime + "ms");
                            }
                        } catch (InterruptedException e) {
                            Logger.warn(tag, "run mWaitWriteFileLock waiting interrupt");
                            break;
                        }
                    }
                    continue;
                }
                sendPacket(packet); // send file packet
            } // while (!mTransferFileTaskQuited)

            if (confirmFiles != null) {
                Iterator<Packet> lastIterator = confirmFiles.values()
                        .iterator();
                while (lastIterator.hasNext()) {
                    Packet package2Send = lastIterator.next();
                    FileInfo fileInfo = (FileInfo) package2Send.getData();
                    Logger.debug(tag, "run lost file, socket " + socketIndex + ":" + fileInfo);
                }
            }
            Logger.verbose(tag, "run mTransferFileTaskQuited = true, close this task");
            // true also removes the task from socketTasks, so a later setSockets creates a fresh
            // task for this index.
            closeStreamAndSocket(true);
        }

        public boolean isWriting() {
            return writing;
        }
    }

    /**
     * Only a timeout on the current command session counts; one on an older session is only
     * logged. It posts -1 as a connection exception instead of closing the session itself.
     */
    public final class KeepAliveTimeoutHandler implements KeepAliveRequestTimeoutHandler {
        public KeepAliveTimeoutHandler() {
        }

        @Override
        public void keepAliveRequestTimedOut(KeepAliveFilter keepAliveFilter, IoSession ioSession) {
            Logger.warn(TAG, "keepAliveRequestTimedOut, session = " + ioSession);
            if (ioSession == session) {
                StatisticsUtils.addOp(new StatisticsUtils.OpFlow(397).setIsKeyOp(true));
                StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());
                postHandlerMessage(-1, null);
            }
        }
    }

    /**
     * Dispatches the client's messages on the file_client_thread looper: 1 connects, 10 runs
     * onConnected, 14 reports a connection exception, 2 destroys, 6 sends a command, 12 calls
     * sendOnePacketCommand, 11 handles a received command and 13 reports a failed file.
     */
    public static class ClientMessageHandler extends WeakReferenceHandler<FileClient> {

        public ClientMessageHandler(FileClient cls, Looper looper) {
            super(cls, looper);
        }

        @Override
        public void onMessage(Message msg, FileClient fileClient) {
            if (DEBUG) {
                Logger.debug(TAG, "handleMessage: msg.what " + msg.what + ", msg.obj = " + msg.obj);
            }
            switch (msg.what) {
                case 1:
                    Logger.info(TAG, "handleMessage: MSG_START_FILE_CLIENT innerConnect ");
                    fileClient.innerConnect();
                    break;
                case 10:
                    fileClient.onConnected();
                    break;
                case 14:
                    // The state returns to 0 before onConnectionException runs.
                    fileClient.state = 0;
                    fileClient.onConnectionException(msg.arg1, msg.obj);
                    break;
                case 2:
                    fileClient.innerDestroy();
                    break;
                case 6:
                    if (msg.obj instanceof Packet) {
                        Packet packet = (Packet) msg.obj;
                        CommandSendTask sendTask = fileClient.commandSendTask;
                        if (sendTask != null) {
                            sendTask.sendCommandPacket(packet);
                        }
                    }
                    break;
                case 12:
                    fileClient.sendOnePacketCommand((PacketCommand) msg.obj);
                    break;
                case 11:
                    PacketCommand commandPacket = (PacketCommand) msg.obj;
                    // Silent commands carry an encrypted name, decrypted with the secure key; one
                    // that decrypts to an empty string is dropped.
                    if (commandPacket.isSilent()) {
                        String decryptKey = BackupCrypto.decryptWithSecureKey(commandPacket.getName());
                        if (TextUtils.isEmpty(decryptKey)) {
                            Logger.error(TAG, "MSG_RECEIVED_COMMAND no key found");
                            break;
                        }
                        commandPacket.setName(decryptKey);
                    }
                    // Confirmations (1002) and MTP state reports (3000) have their own handlers;
                    // every other code goes to receiveOnePacketCommand.
                    if (commandPacket.getCode() == 1002) {
                        fileClient.handleConfirmCommand(commandPacket);
                    } else if (commandPacket.getCode() == 3000) {
                        fileClient.handleMtpConnectionStateChanged(commandPacket.getName());
                    } else {
                        fileClient.receiveOnePacketCommand((PacketCommand) msg.obj);
                    }
                    break;
                case 13:
                    if (msg.obj instanceof Packet) { // 文件重试失败，end异常
                        // arg1 carries the code chosen by SendFileSocketTask: 1 or 2 when the file
                        // could not be opened, 4 after the resend limit.
                        Packet failedPacket = (Packet) msg.obj;
                        if (failedPacket.getData() instanceof FileInfo) {
                            fileClient.sendOneFileFailed((FileInfo) failedPacket.getData(), msg.arg1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mina 消息 session 的事件处理
     */
    public class MinaIoHandler extends IoHandlerAdapter {
        /**
         * Counts live sessions only for the log lines below.
         */
        public final AtomicInteger liveSessionNum = new AtomicInteger();

        public MinaIoHandler() {
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
            super.exceptionCaught(session, cause);
            Logger.verbose(TAG, "exceptionCaught cause =" + cause.getMessage());
            if (session == FileClient.this.session) {
                postHandlerMessage(-2, cause);
                StatisticsUtils.addOp(new StatisticsUtils.OpFlow(398).setIsKeyOp(true));
                StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext());
            }
            closeSessionOnly();
        }


        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            Packet packet = (Packet) message;
            int type = packet.getType();
            if (type == 4096) {
                PacketCommand command = (PacketCommand) packet.getData();
                final Handler asyn = handler;
                if (asyn != null) {
                    asyn.sendMessage(asyn.obtainMessage(11, command));
                }
            } else {
                Logger.warn(TAG, "unknown data type: " + type);
            }
            super.messageReceived(session, message);
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            Logger.verbose(TAG, "sessionClosed liveSessionNum: " + liveSessionNum.decrementAndGet());
            super.sessionClosed(session);
        }

        @Override
        public void sessionCreated(IoSession session) throws Exception {
            liveSessionNum.incrementAndGet();
            Logger.verbose(TAG, "sessionCreated ");
            super.sessionCreated(session);
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
            super.sessionIdle(session, status);
            Logger.verbose(TAG, "--sessionIdle-- idlestatus: " + status);
        }
    }

    /**
     * Failure record serialised by Gson in uploadSendFailedFiles; its field names become the JSON
     * keys.
     */
    @SuppressFBWarnings(value = {"URF_UNREAD_FIELD"}, justification = "those fields are used in gson.")
    public static class SendFailedFileInfo {
        public String path;
        public boolean exists;
        public long length;
        public String reason;

        public SendFailedFileInfo() {
        }
    }
}
