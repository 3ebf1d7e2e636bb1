/*
 * Sends the selected media file types to the paired device and reports progress for each type.
 * onCreate picks the message processor and DAOs, onPreview starts preparing tar batches, and
 * onBackup sends each selected type from the pre-tar queue, the in-memory scan cache and the
 * on-disk scan list for users 0 and 999. onBackup then blocks until each type's completed count
 * catches up with its send count, or until the run is cancelled. Completion reports arrive through
 * mFileSentFilter, which the processor's filter chain invokes with pending sent files;
 * onHandleSendFile then updates counters, progress and the sent-entity records that a break-resume
 * run uses to skip files. The sending thread, the pre-tar thread and the filter callbacks share
 * the per-type counters, mFileSendResult and the pause, cancel and pre-tar flags.
 */
package com.oplus.melsaren.plugin.file;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.melsaren.db.MelsaRenDatabase;
import com.oplus.melsaren.file.scan.FileScannerManager;
import com.oplus.melsaren.file.scan.entity.MediaCacheRecord;
import com.oplus.melsaren.file.scan.fileloader.MediaFileScanResult;
import com.oplus.melsaren.file.transfer.FileInfo;
import com.oplus.melsaren.msg.FileMessage;
import com.oplus.melsaren.msg.MessageFactory;

import app.filter.BaseFilter;
import app.filter.Filter;
import app.filter.FilterChain;

import plugin.process.AbsPluginProcessor;

import app.util.MelsaRenBreakResumeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

import app.backup.util2.VersionUtils;

import app.database.SentEntity;
import app.database.SentEntityDao;
import app.database.TarEntity;
import app.database.TarEntityDao;

import app.transfer.protocol.Packet;
import app.clone.filter.DebugFlags;
import app.transfer.protocol.FileClient;

import untar.TarFileTask;
import untar.TarFileTaskManager;

import app.log.Logger;

import app.backup.BackupHandlers;

import melsaren.send.PluginProcessFactory;

import sendtest.SendTestConfig;

/**
 * onCreate must run before onBackup or onDestroy: both dereference mMelsaRenPluginProcessor, and
 * the DAOs stay null until onCreate assigns them.
 */
public class FileBackupPlugin extends BackupPlugin {
    private static final int INSERT_BATCH_COUNT = 50;
    /**
     * Byte threshold for unrecorded sent data in SentEntityCache. 104857600 = 100 × 1024 × 1024,
     * so a flush becomes due once about 100 MiB of sent file length has been buffered without
     * being written.
     */
    private static final long INSERT_BATCH_SIZE = 104857600;
    private static final String MULTI_USER_FILE_SIGN = "_from";
    private static final int PUT_SP_GROUP_COUNT = 100;
    /**
     * Upper bound in ms for each wait in onBackup's completion loop. After each timeout the loop
     * re-checks mCancel and isAllFilesSendCompleted, so a missed notify delays it by at most this
     * long.
     */
    private static final int SEND_FILE_LOCK_TIMEOUT = 5000;
    private static final String TAG = "FileBackupPlugin";
    /**
     * Per-wait timeout for waitTarPrepareEnd, which re-checks mWaitPreRunning after every wakeup
     * or timeout.
     */
    private static final long WAIT_PRETAR_TIMEOUT = 1000;
    /**
     * Only cancel() sets this, and nothing clears it. It is volatile because the sending loops,
     * the pre-tar thread and the wait loops all read it without a lock.
     */
    private volatile boolean mCancel;
    private Context mContext;
    /**
     * Selected type codes taken from the backup params. While this is null,
     * isAllFilesSendCompleted reports true.
     */
    private String[] mFileSelectType;
    /**
     * True on a break-resume run. Paths already in the sent table are skipped, the sent records
     * are kept instead of cleared, and delayed pre-tar files are not resent.
     */
    private boolean mIsBreakResume;
    /**
     * Read once in onCreate. When it is false, files sent for user 999 get a suffixed target path
     * in sendFile.
     */
    private boolean mIsCreateMultiUserSuccess;
    /**
     * Set in onBackup from VersionUtils.bothSupport8192(). It turns on the tar-end messages and
     * the tar extras added to each file message.
     */
    private boolean mIsSupportMediaTar;
    /**
     * Pause flag. sendFile polls it under mPauseLock every 300 ms before it queues a file.
     */
    private volatile boolean mPause;
    private AbsPluginProcessor mMelsaRenPluginProcessor;
    private SentEntityDao mSentEntityDao;
    private TarEntityDao mTarFileEntityDao;
    /**
     * True while the pre-tar sending thread runs. While it is set, onBackup defers putSendResult
     * for each type and waitTarPrepareEnd keeps waiting.
     */
    private volatile boolean mWaitPreRunning;
    /**
     * Monitor for threads paused in sendFile; onContinue and cancel notify it.
     */
    private final Object mPauseLock = new Object();
    /**
     * Monitor for onBackup's wait until all types complete; fileSendComplete and cancel notify it.
     */
    private final Object mSendFileLock = new Object();
    private final MessageFactory mMessageFactory = MessageFactory.INSTANCE;
    /**
     * Per-type counter pairs. A send counter grows as files are queued for sending, and a
     * completed counter grows as the filter reports them sent. The type string picks the pair: for
     * example, "32" selects mPicSendCount and mPicCompletedCount.
     */
    private final AtomicInteger mPicSendCount = new AtomicInteger();
    private final AtomicInteger mPicCompletedCount = new AtomicInteger();
    private final AtomicInteger mVidSendCount = new AtomicInteger();
    private final AtomicInteger mVidCompletedCount = new AtomicInteger();
    private final AtomicInteger mAudSendCount = new AtomicInteger();
    private final AtomicInteger mAudCompletedCount = new AtomicInteger();
    private final AtomicInteger mDocSendCount = new AtomicInteger();
    private final AtomicInteger mDocCompletedCount = new AtomicInteger();
    /**
     * Number of files the scan found for each selected type. It serves as the progress maximum
     * until sending for that type is over.
     */
    private final HashMap<String, Integer> mScanCountMap = new HashMap<>();
    /**
     * Buffer of SentEntity rows that are written to the sent table in batches rather than one by
     * one.
     */
    private final SentEntityCache mSentEntities = new SentEntityCache();
    /**
     * Per type, whether every send has been issued. onBackup stores false and putSendResult stores
     * true. While the value is false, onHandleSendFile neither completes the type nor uses the
     * send count alone as the total.
     */
    private final HashMap<String, Boolean> mFileSendResult = new HashMap<>();
    /**
     * Monitor that the pre-tar thread notifies when it finishes; waitTarPrepareEnd waits on it.
     */
    private final Object mWaitPreTarLock = new Object();
    /**
     * Filter added to the processor's filter chain in onBackup and removed in onDestroy; it turns
     * sent-file reports into progress updates and sent records.
     */
    private BaseFilter mFileSentFilter = new BaseFilter() {
        @Override
        public String getName() {
            return FileBackupPlugin.TAG;
        }

        @Override
        public void doFilter(FilterChain.FilterDispatcher filter, HashMap<String, Filter.PendingFiles> type, Context cxt) throws Exception {
            Filter.PendingFiles pendings;
            if (type != null) {
                for (Map.Entry<String, Filter.PendingFiles> entry : type.entrySet()) {
                    String pluginType = entry.getKey();
                    Filter.PendingFiles pending = entry.getValue();
                    if ((String.valueOf(32).equals(pluginType) || String.valueOf(96).equals(pluginType) || String.valueOf(64).equals(pluginType) || String.valueOf(128).equals(pluginType)) && (pendings = pending) != null) {
                        FileBackupPlugin.this.onHandleSendFile(pluginType, pendings);
                    }
                }
            }
            super.doFilter(filter, type, cxt);
        }
    };

    @Override
    public Bundle onPrepare(Bundle extras) {
        Logger.debug(TAG, "onPrepare bundle =" + extras);
        return extras;
    }

    @Override
    public Bundle onPreview(Bundle extras) {
        Logger.info(TAG, "onPreview");
        Bundle bundle = new Bundle();
        // Called before tar preparation starts, so the preparation that follows works on the scan
        // results.
        FileScannerManager.getInstance().waitForAppScan();
        if (SendTestConfig.isEnabled()) {
            SendTestConfig.init(this.mContext);
        }
        Logger.info(TAG, "onPreview all_data_tar tar media data!");
        // Starting preparation here is what makes onBackup's isPrepareStarted check succeed.
        // Without it, onBackup sends the prepared queue as plain files.
        TarFileTaskManager.getInstance().startPrepareTarMediaData();
        // Loads the stored sent size and count. onHandleSendFile later subtracts the per-type sent
        // count on break resume.
        MelsaRenBreakResumeUtils.initSentSizeAndCount(getContext());
        return bundle;
    }

    @Override
    public void onBackup(Bundle extras) {
        FilterChain filterChain = this.mMelsaRenPluginProcessor.getFilterChain();
        if (filterChain != null) {
            // The filter is removed before it is added, so repeated onBackup calls leave only one
            // instance under this name in the chain.
            filterChain.remove(this.mFileSentFilter.getName());
            filterChain.add(this.mFileSentFilter.getName(), this.mFileSentFilter);
        }
        boolean supportPreTar = true;
        this.mIsSupportMediaTar = VersionUtils.bothSupport8192();
        // Pre-tar sending needs both peer support and a preparation started in onPreview.
        // Otherwise supportPreTar stays false and the prepared queue is sent file by file.
        if (!this.mIsSupportMediaTar || !TarFileTaskManager.getInstance().isPrepareStarted()) {
            supportPreTar = false;
        }
        Bundle bundle = extras.getBundle("params");
        Logger.info(TAG, "onBackup " + this.mIsSupportMediaTar + "," + supportPreTar + "," + bundle);
        // Without a params bundle nothing is sent and no wait happens; control falls through to
        // the cancel check at the end.
        if (bundle != null) {
            this.mIsBreakResume = bundle.getBoolean("break_resume_flag", false);
            // A fresh run drops every sent record and the stored counters, so no file is skipped
            // as already sent.
            if (!this.mIsBreakResume) {
                try {
                    this.mSentEntityDao.deleteAll();
                } catch (Exception e) {
                    Logger.warn(TAG, "clearAll error:" + e);
                }
                MelsaRenBreakResumeUtils.clearSentSizeAndCount();
                Logger.info(TAG, "onBackup clear sent info");
            }
            Logger.debug(TAG, "onBackup, mIsBreakResume = " + this.mIsBreakResume + ", bundle = " + extras);
            this.mFileSelectType = bundle.getStringArray("select_file_types");
            String[] strArr = this.mFileSelectType;
            if (strArr != null) {
                for (String type : strArr) {
                    // Each selected type starts as not over. Its scan count is fixed before any
                    // file goes out, so onHandleSendFile can use it as the progress maximum.
                    this.mFileSendResult.put(type, Boolean.FALSE);
                    MediaFileScanResult mediaResult = FileScannerManager.getInstance().getMediaFileScanResult();
                    // For the PCBackupRestore source only the user's selection is counted; other
                    // sources count every scanned file of the type.
                    int count = getBREngineConfig().getSource().equals("PCBackupRestore") ? mediaResult.getSelectedMediaCount(type) : mediaResult.getMediaCountByType(type);
                    this.mScanCountMap.put(type, Integer.valueOf(count));
                }
                // Started before the per-type loop, so pre-tar files go out on their own thread
                // alongside the normal sends.
                if (supportPreTar) {
                    sendAllPreTarFile(this.mFileSelectType);
                }
                for (String type2 : this.mFileSelectType) {
                    Logger.info(TAG, "onBackup, sendFile type = " + type2);
                    if (this.mCancel) {
                        Logger.info(TAG, "cancel break;");
                        break;
                    }
                    if (!SendTestConfig.isEnabled()) {
                        if (!supportPreTar) {
                            // Without pre-tar support, the records queued for tarring are sent as
                            // plain files first, so their files still count toward this type.
                            sendPreTarQueueAsNormalFile(type2);
                        }
                        // User 0 is sent from the memory cache and then from the disk list,
                        // followed by its tar-end marker; user 999 then gets the same three steps.
                        sendFileFromMemCache(type2, 0);
                        sendFileFromDiskCache(type2, 0);
                        sendFileTypeEnd(0, TarFileTaskManager.toFilePluginType(type2));
                        Logger.info(TAG, "onBackup, sendFile from clone app user");
                        sendFileFromMemCache(type2, 999);
                        sendFileFromDiskCache(type2, 999);
                        sendFileTypeEnd(999, TarFileTaskManager.toFilePluginType(type2));
                        // While the pre-tar thread may still add to this type's send count,
                        // marking the type over now could complete it with a short total. Those
                        // types are marked only after waitTarPrepareEnd.
                        if (!supportPreTar || !this.mWaitPreRunning) {
                            putSendResult(type2);
                        }
                    } else {
                        // In test mode, files come from the configured test directory instead of
                        // the scan caches.
                        testSendFile(type2);
                    }
                }
                if (supportPreTar) {
                    // Waits for the pre-tar thread, so each send count is final before its type is
                    // marked over below.
                    waitTarPrepareEnd();
                    for (String type3 : this.mFileSelectType) {
                        if (this.mCancel) {
                            Logger.info(TAG, "onBackup, preTar cancel break;");
                            break;
                        }
                        putSendResult(type3);
                    }
                }
            }
            // Waits in slices of up to 5 s. fileSendComplete and cancel notify this lock, and the
            // loop re-checks its condition in case a notify came before the wait started.
            synchronized (this.mSendFileLock) {
                while (!this.mCancel && !isAllFilesSendCompleted()) {
                    Logger.info(TAG, "onBackup wait ");
                    try {
                        this.mSendFileLock.wait(SEND_FILE_LOCK_TIMEOUT);
                    } catch (InterruptedException e2) {
                        Logger.warn(TAG, "onBackup exception :" + e2.getMessage());
                    }
                }
            }
            // Prepared tar files are cleared after the wait, whether the run finished or was
            // cancelled.
            TarFileTaskManager.getInstance().clearPrepareTarFiles();
        }
        // On cancel, the sent records still in the buffer are written now, so a later break-resume
        // run can skip those files.
        if (this.mCancel) {
            Logger.info(TAG, "onBackup insertSentEntities start");
            this.mSentEntities.flush();
        }
    }

    /**
     * Sends the tar-end message for this user and plugin type so the receiving side can close that
     * stream of tar content. It is skipped when media tar support is off.
     */
    private void sendFileTypeEnd(int userId, String selectFileType) {
        if (this.mIsSupportMediaTar) {
            Logger.info(TAG, "sendFileTypeEnd for notifyTar " + userId + "," + selectFileType);
            this.mMelsaRenPluginProcessor.sendMessage(FileClient.createTarEndMessage(userId, selectFileType, null));
        }
    }

    /**
     * Drains the prepared tar queue on a background thread. mWaitPreRunning is set to true before
     * the thread starts, so waitTarPrepareEnd waits even if it runs before the thread begins.
     * When the queue is empty or the run is cancelled, the flag is cleared and waiters are
     * woken.
     */
    private void sendAllPreTarFile(final String[] types) {
        this.mWaitPreRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileType;
                FileBackupPlugin.this.mWaitPreRunning = true;
                while (true) {
                    // The loop ends when the queue returns null. A cancel ends it too, but first
                    // stops preparation and deletes the prepared files.
                    TarFileTask.TarMetaData poll = TarFileTaskManager.getInstance().pollMetaData();
                    TarFileTask.TarMetaData data = poll;
                    if (poll == null) {
                        break;
                    } else if (FileBackupPlugin.this.mCancel) {
                        TarFileTaskManager.getInstance().stopPrepareTarAndDeleteFiles();
                        break;
                    } else {
                        int smallFileSize = data.getSmallFiles().size();
                        int delayFileSize = data.getDelayFiles().size();
                        String tarToken = data.getToken();
                        String tarTypeStr = data.getFileType();
                        Logger.debug(FileBackupPlugin.TAG, "sendAllPreTarFile all_data_tar, filePath = " + tarToken + "," + new File(tarToken).length() + "," + smallFileSize + "," + delayFileSize + "," + tarTypeStr + "," + data.isDelayInit());
                        // Batches with neither small nor delayed files are dropped without any
                        // action.
                        if (smallFileSize != 0 || delayFileSize != 0) {
                            String[] strArr = types;
                            int length = strArr.length;
                            int i = 0;
                            // Finds the first selected type whose getTarFileType string equals the
                            // batch's type. For example, batch type "2" matches a selection of
                            // "64", and a batch whose type no selection maps to gets null.
                            while (true) {
                                if (i >= length) {
                                    fileType = null;
                                    break;
                                }
                                String type = strArr[i];
                                if (Objects.equals(tarTypeStr, FileBackupPlugin.this.getTarFileType(type))) {
                                    fileType = type;
                                    break;
                                }
                                i++;
                            }
                            // No selected type wants this batch. Its tar file and its extra file
                            // are both deleted, their sizes are taken off the manager's running
                            // total, and their tar rows are removed so no later report maps them
                            // to sent files.
                            if (TextUtils.isEmpty(fileType)) {
                                File zipFile = new File(tarToken);
                                long zipFileSize = zipFile.length();
                                boolean result = zipFile.delete();
                                TarFileTaskManager.getInstance().addSize(-zipFileSize);
                                try {
                                    FileBackupPlugin.this.mTarFileEntityDao.deleteByTarFileName(tarToken);
                                } catch (Exception e) {
                                    Logger.errorWithException(FileBackupPlugin.TAG, "sendAllPreTarFile deleteTarFileEntitiesByTarFile error: " + tarToken + " ," + e);
                                }
                                Logger.debug(FileBackupPlugin.TAG, "sendAllPreTarFile delete zip file not check " + tarToken + " delete=" + result);
                                String sentTarDestFile = data.getExtra();
                                if (!TextUtils.isEmpty(sentTarDestFile)) {
                                    File resultFile = new File(sentTarDestFile);
                                    long size = resultFile.length();
                                    boolean result2 = resultFile.delete();
                                    TarFileTaskManager.getInstance().addSize(-size);
                                    try {
                                        FileBackupPlugin.this.mTarFileEntityDao.deleteByTarFileName(sentTarDestFile);
                                    } catch (Exception e2) {
                                        Logger.errorWithException(FileBackupPlugin.TAG, "sendAllPreTarFile, deleteTarFileEntitiesByTarFile error: " + sentTarDestFile + ", " + e2);
                                    }
                                    Logger.debug(FileBackupPlugin.TAG, "sendAllPreTarFile delete zip file not check " + data.getExtra() + " delete=" + result2);
                                } else {
                                    Logger.errorWithException(FileBackupPlugin.TAG, "sendAllPreTarFile, sentTarDestFile is empty");
                                }
                            } else if (data.isDelayInit()) {
                                if (smallFileSize > 0) {
                                    FileBackupPlugin.this.sentSinglePreTarFile(tarToken, fileType, smallFileSize, tarTypeStr);
                                }
                                if (delayFileSize > 0) {
                                    // On break resume the delayed tar is not sent. Its size is
                                    // subtracted and its tar rows dropped, but the file itself is
                                    // left on disk.
                                    if (!FileBackupPlugin.this.mIsBreakResume) {
                                        FileBackupPlugin.this.sentSinglePreTarFile(data.getExtra(), fileType, delayFileSize, tarTypeStr);
                                    } else {
                                        String sentTarDestFile2 = data.getExtra();
                                        if (!TextUtils.isEmpty(sentTarDestFile2)) {
                                            File resultFile2 = new File(sentTarDestFile2);
                                            TarFileTaskManager.getInstance().addSize(-resultFile2.length());
                                            try {
                                                FileBackupPlugin.this.mTarFileEntityDao.deleteByTarFileName(sentTarDestFile2);
                                            } catch (Exception e3) {
                                                Logger.errorWithException(FileBackupPlugin.TAG, "sendAllPreTarFile2, deleteTarFileEntitiesByTarFile error: " + sentTarDestFile2 + ", " + e3);
                                            }
                                            Logger.debug(FileBackupPlugin.TAG, "sendAllPreTarFile skip " + sentTarDestFile2 + " size=" + data.getDelayFiles().size());
                                        } else {
                                            Logger.errorWithException(FileBackupPlugin.TAG, "sendAllPreTarFile2, sentTarDestFile is empty");
                                        }
                                    }
                                }
                            } else {
                                // Other batches are sent file by file. The delayed packets are
                                // appended to the small-file list only on a fresh run.
                                ArrayList<Packet> packets = data.getSmallFiles();
                                if (!FileBackupPlugin.this.mIsBreakResume) {
                                    Logger.info(FileBackupPlugin.TAG, "add resent file " + data.getDelayFiles().size());
                                    packets.addAll(data.getDelayFiles());
                                } else {
                                    Logger.info(FileBackupPlugin.TAG, "skip resent file " + data.getDelayFiles().size());
                                }
                                if (!packets.isEmpty()) {
                                    for (Packet p : packets) {
                                        String zipPath = null;
                                        // The payload is cast to FileInfo. Packets with no
                                        // payload, or a payload with no file, are skipped.
                                        FileInfo info = (FileInfo) p.getPayload();
                                        if (info != null) {
                                            File zipFile2 = info.getFile();
                                            if (zipFile2 != null) {
                                                zipPath = zipFile2.getAbsolutePath();
                                            }
                                        }
                                        if (!TextUtils.isEmpty(zipPath)) {
                                            // Sent as user 0 through sendFile, which raises the
                                            // type's send counter once per file and also honours
                                            // pause and cancel.
                                            FileBackupPlugin.this.sendFile(zipPath, FileBackupPlugin.this.mMelsaRenPluginProcessor, FileBackupPlugin.this.mMessageFactory, fileType, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The flag is cleared before notifyAll under the lock, so a waiter that wakes sees
                // false and leaves its loop.
                FileBackupPlugin.this.mWaitPreRunning = false;
                synchronized (FileBackupPlugin.this.mWaitPreTarLock) {
                    FileBackupPlugin.this.mWaitPreTarLock.notifyAll();
                }
            }
        }).start();
    }

    /**
     * Sends up to testDir.limit entries from the type's test directory. For example, 12 files with
     * a limit of 5 sends the first five in listFiles order, which the platform leaves unspecified.
     */
    private void testSendFile(String selectFileType) {
        SendTestConfig.TestDir testDir = (SendTestConfig.TestDir) SendTestConfig.getTestDirs().get(selectFileType);
        File[] files = testDir.dir.listFiles();
        if (files != null) {
            int count = Math.min(files.length, testDir.limit);
            for (int i = 0; i < count; i++) {
                String zipPath = files[i].getAbsolutePath();
                sendFile(zipPath, this.mMelsaRenPluginProcessor, this.mMessageFactory, selectFileType, 0);
            }
        }
    }

    /**
     * Maps a selected type code to the tar type string stored in batch metadata: "32"→"0",
     * "96"→"1", "64"→"2", "128"→"3". Any other code gives null and so never matches a batch; a
     * non-number is logged and parsed as 0.
     */
    private String getTarFileType(String fileType) {
        int selectFileTypeInt = 0;
        try {
            selectFileTypeInt = Integer.parseInt(fileType);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "getAllFileCacheByType NumberFormatException :" + e.getMessage());
        }
        if (selectFileTypeInt != 32) {
            if (selectFileTypeInt == 64) {
                return "2";
            }
            if (selectFileTypeInt != 96) {
                if (selectFileTypeInt != 128) {
                    return null;
                }
                return "3";
            }
            return "1";
        }
        return "0";
    }

    /**
     * Synchronized on the plugin, like putSendResult, so filter reports and end-of-sending marks
     * apply one at a time.
     */
    private synchronized void onHandleSendFile(String pluginType, Filter.PendingFiles pending) {
        int completeTotal;
        boolean firstSend;
        int completeTotal2;
        Logger.info(TAG, "onHandleSendFile , type:" + pluginType + ", sentFileCount:" + pending.fileCount);
        Bundle progressBundle = new Bundle();
        // Plugin types without counters have nothing to track, so they are ignored before any
        // progress is posted.
        AtomicInteger completedCount = getFileCompleteCountByType(pluginType);
        AtomicInteger sendCount = getFileSendCountByType(pluginType);
        if (completedCount == null || sendCount == null) {
            return;
        }
        // This is read before the counter update. putSendResult holds the same lock, so the flag
        // and the count are seen together.
        boolean sendOver = isSendOver(pluginType);
        // The reported file count is added first; the result is this report's completed total.
        int completedTotal2 = completedCount.addAndGet(pending.fileCount);
        int scanCount = this.mScanCountMap.get(pluginType).intValue();
        int total = sendCount.get();
        // Before sending is over, the send counter is still growing, so the scan count keeps the
        // maximum steady. For example, a scan of 10 with 4 sent so far gives a total of 10.
        if (!sendOver) {
            total = Math.max(scanCount, total);
        }
        // Only while resuming, and only before the type is over, is this type's previously sent
        // count taken off the total, because those files are skipped on this run. For example, a
        // total of 10 with 4 already sent gives 6. Once the type is over, the send counter already
        // excludes skipped files.
        if (!this.mIsBreakResume || sendOver) {
            completeTotal = completedTotal2;
        } else {
            int sentCountByType = MelsaRenBreakResumeUtils.getSentCount(Integer.parseInt(pluginType));
            if (total > sentCountByType) {
                completeTotal2 = completedTotal2;
                Logger.info(TAG, "onHandleSendFile , type:" + pluginType + ", total:" + total + ", sentCountByType:" + sentCountByType);
                total -= sentCountByType;
            } else {
                completeTotal2 = completedTotal2;
            }
            completeTotal = completeTotal2;
        }
        // The type completes only after putSendResult has marked it over and the completed count
        // has reached the send count.
        if (sendOver && completeTotal >= total) {
            firstSend = true;
        } else {
            firstSend = false;
        }
        Logger.info(TAG, "onHandleSendFile completedCount: " + completeTotal + ", sendCount:" + sendCount + ",scanCount:" + scanCount + ", total:" + total);
        // Clamps both the reported value and the counter, so progress never exceeds the maximum.
        // For example, 11 completed against a total of 10 stores 10.
        if (completeTotal > total) {
            completedCount.set(total);
            completeTotal = total;
        }
        IPluginHandler handler = getPluginHandler();
        ProgressHelper.putFileType(progressBundle, pluginType);
        ProgressHelper.putCompletedCount(progressBundle, completeTotal);
        ProgressHelper.putMaxCount(progressBundle, total);
        handler.updateProgress(progressBundle);
        boolean tarFileHandle = false;
        ArrayList<FileInfo> files = pending.fileInfos;
        if (files != null) {
            for (FileInfo info : files) {
                if (info != null) {
                    // A tar file expands into one SentEntity per file row recorded under its name,
                    // after which those tar rows are deleted. Any tar handling forces a flush
                    // below, even when the lookup threw.
                    if (info.isTarFile()) {
                        Logger.info(TAG, "onHandleSendFile tar file");
                        try {
                            List<TarEntity> entities = this.mTarFileEntityDao.getByTarFileName(info.getFile().getName());
                            for (TarEntity tarEntity : entities) {
                                this.mSentEntities.addEntity(new SentEntity(tarEntity.getFilePath(), tarEntity.getFileSize(), pluginType));
                            }
                            this.mTarFileEntityDao.deleteByTarFileName(info.getFile().getName());
                            Logger.info(TAG, "onHandleSendFile tarFile " + info.getFile().getName() + "size " + entities.size());
                            tarFileHandle = true;
                        } catch (Exception e) {
                            Logger.errorWithException(TAG, "onHandleSendFile error:" + info + ", " + e);
                            tarFileHandle = true;
                        }
                    } else {
                        // A plain file records its path and on-disk length, and the reported
                        // length adds to the unflushed byte total.
                        String filePath = info.getFile().getAbsolutePath();
                        this.mSentEntities.addEntityWithSize(new SentEntity(filePath, info.getFile().length(), pluginType), info.getLength());
                    }
                }
            }
            // Flushes at 50 buffered rows, at the byte threshold, or whenever a tar file was
            // handled in this report.
            if (this.mSentEntities.shouldFlush() || tarFileHandle) {
                Logger.info(TAG, "onHandleSendFile insertSentEntities start");
                this.mSentEntities.flush();
            }
        }
        // fileSendComplete runs after the progress update and the sent records above, so its
        // full-progress update is the last one posted for the type.
        if (firstSend) {
            fileSendComplete(pluginType, total);
        }
    }

    /**
     * Returns false for types with no entry yet, which is the case before onBackup records them.
     */
    private boolean isSendOver(String type) {
        HashMap<String, Boolean> hashMap = this.mFileSendResult;
        if (hashMap != null && hashMap.get(type) != null) {
            return this.mFileSendResult.get(type).booleanValue();
        }
        return false;
    }

    /**
     * Marks the type succeeded for break resume and drops its sent records; a deleteByType failure
     * is only logged. It then posts full progress and sends array command 3 with the final count
     * and type, unless the run is cancelled. Finally it wakes onBackup once every selected type is
     * done.
     */
    private void fileSendComplete(String type, int total) {
        Logger.info(TAG, "fileSendComplete: " + type + ", total:" + total);
        MelsaRenBreakResumeUtils.succeedPluginType(getContext(), String.valueOf(type));
        try {
            this.mSentEntityDao.deleteByType(type);
        } catch (Exception e) {
            Logger.warn(TAG, "fileSendComplete error: " + type + ", " + e);
        }
        Bundle bundleProgress = new Bundle();
        ProgressHelper.putFileType(bundleProgress, type);
        ProgressHelper.putCompletedCount(bundleProgress, total);
        ProgressHelper.putMaxCount(bundleProgress, total);
        getPluginHandler().updateProgress(bundleProgress);
        if (!this.mCancel) {
            this.mMelsaRenPluginProcessor.sendMessage(MessageFactory.INSTANCE.createArrayCommand(3, new String[]{"" + total, "" + type}));
        }
        synchronized (this.mSendFileLock) {
            if (isAllFilesSendCompleted()) {
                this.mSendFileLock.notify();
            }
        }
    }

    /**
     * Returns true when, for each selected type with counters, the completed count is at least the
     * send count, and also when nothing is selected. For example, 5 sent and 5 completed on every
     * type gives true, but 4 completed on any one type gives false.
     */
    private boolean isAllFilesSendCompleted() {
        String[] strArr = this.mFileSelectType;
        if (strArr != null) {
            for (String type : strArr) {
                AtomicInteger completedCount = getFileCompleteCountByType(type);
                AtomicInteger sendCount = getFileSendCountByType(type);
                if (completedCount != null && sendCount != null && completedCount.get() < sendCount.get()) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Maps a type code string to its completed counter. Any other code gives null, which callers
     * use to skip the type.
     */
    private AtomicInteger getFileCompleteCountByType(String type) {
        if (String.valueOf(32).equals(type)) {
            return this.mPicCompletedCount;
        }
        if (String.valueOf(96).equals(type)) {
            return this.mVidCompletedCount;
        }
        if (String.valueOf(64).equals(type)) {
            return this.mAudCompletedCount;
        }
        if (String.valueOf(128).equals(type)) {
            return this.mDocCompletedCount;
        }
        return null;
    }

    /**
     * Same mapping as getFileCompleteCountByType, but to the send counters.
     */
    private AtomicInteger getFileSendCountByType(String type) {
        if (String.valueOf(32).equals(type)) {
            return this.mPicSendCount;
        }
        if (String.valueOf(96).equals(type)) {
            return this.mVidSendCount;
        }
        if (String.valueOf(64).equals(type)) {
            return this.mAudSendCount;
        }
        if (String.valueOf(128).equals(type)) {
            return this.mDocSendCount;
        }
        return null;
    }

    /**
     * Sends each line of the scan's temporary list file for this type and user as a file path. A
     * fresh run sends every line; a break-resume run skips and counts paths found in the sent
     * table. Read and runtime errors end the read and are only logged, and both streams are closed
     * in finally. A missing list file is logged, and nothing is sent.
     */
    private void sendFileFromDiskCache(String fileType, int user) {
        MediaFileScanResult mediaFileScanResult = FileScannerManager.getInstance().getMediaFileScanResult();
        String scanCacheFilePath = mediaFileScanResult.getTmpPath(fileType, user);
        File scanCacheFile = new File(scanCacheFilePath);
        if (scanCacheFile.exists()) {
            FileInputStream fileInputStream = null;
            BufferedReader reader = null;
            try {
                fileInputStream = new FileInputStream(scanCacheFile);
                reader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                // The fresh-run loop has no cancel check of its own. sendFile returns early once
                // cancelled, so the remaining lines are read but not sent.
                if (!this.mIsBreakResume) {
                    Logger.debug(TAG, "sendFileFromDiskCache is not break resume, send from file: " + scanCacheFile);
                    int fileCount = 0;
                    while (true) {
                        String zipPathTmp = reader.readLine();
                        if (zipPathTmp == null) {
                            break;
                        }
                        fileCount++;
                        sendFile(zipPathTmp, this.mMelsaRenPluginProcessor, this.mMessageFactory, fileType, user);
                    }
                    Logger.notice(TAG, "sendFileFromDiskCache is not break resume, send over, type:" + fileType + ",fileCount: " + fileCount);
                } else {
                    Logger.notice(TAG, "sendFileFromDiskCache is break resume, will check sharedPreferences");
                    int alreadySendCount = 0;
                    while (true) {
                        String zipPathTmp2 = reader.readLine();
                        if (zipPathTmp2 == null) {
                            break;
                        }
                        boolean alreadySend = this.mSentEntityDao.countByPath(zipPathTmp2) > 0;
                        if (DebugFlags.DEBUG) {
                            Logger.debug(TAG, "sendFileFromDiskCache, alreadySent = " + alreadySend + ", path = " + zipPathTmp2);
                        }
                        if (!alreadySend) {
                            sendFile(zipPathTmp2, this.mMelsaRenPluginProcessor, this.mMessageFactory, fileType, user);
                        } else {
                            alreadySendCount++;
                        }
                        if (this.mCancel) {
                            Logger.info(TAG, "sendFileFromDiskCache cancel break;");
                            break;
                        }
                        Logger.info(TAG, "sendFileFromDiskCache alreadySentCount=" + alreadySendCount);
                    }
                }
            } catch (RuntimeException re) {
                Logger.error(TAG, "sendFileFromDiskCache, RuntimeException =" + re.getMessage());
            } catch (Exception e) {
                Logger.error(TAG, "Error on read file from sdcard");
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e4) {
                        Logger.error(TAG, "Error on read file stream close");
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e5) {
                        Logger.error(TAG, "Error on read file reader close");
                    }
                }
            }
        } else {
            Logger.errorWithException(TAG, "sendFileFromDiskCache file not exist, scanCacheFilePath: " + scanCacheFilePath);
        }
    }

    /**
     * Sends every path in each cached record for the type and user; the PCBackupRestore source
     * uses only the selected records. Cancel is checked once per record rather than per path, and
     * sendFile itself also returns once cancelled.
     */
    private void sendFileFromMemCache(String fileType, int user) {
        Map<String, MediaCacheRecord> eachCacheMap;
        MediaFileScanResult mediaFileScanResult = FileScannerManager.getInstance().getMediaFileScanResult();
        if (getBREngineConfig().getSource().equals("PCBackupRestore")) {
            Map<String, MediaCacheRecord> eachCacheMap2 = mediaFileScanResult.getSelectedMediaCacheByType(fileType, user);
            eachCacheMap = eachCacheMap2;
        } else {
            eachCacheMap = mediaFileScanResult.getMediaCacheByType(fileType, user);
        }
        if (eachCacheMap == null || eachCacheMap.values() == null) {
            return;
        }
        Logger.debug(TAG, "sendFileFromMemCache map " + eachCacheMap.toString());
        for (MediaCacheRecord eachCache : eachCacheMap.values()) {
            List<String> filePathCache = eachCache.getPathList();
            if (!filePathCache.isEmpty()) {
                if (this.mCancel) {
                    Logger.info(TAG, "sendFileFromMemCache cancel break;");
                    return;
                } else if (!this.mIsBreakResume) {
                    Logger.notice(TAG, "sendFileFromMemCache is not break resume, filePathCache.size(): " + filePathCache.size());
                    for (String zipPath : filePathCache) {
                        sendFile(zipPath, this.mMelsaRenPluginProcessor, this.mMessageFactory, fileType, user);
                    }
                } else {
                    Logger.notice(TAG, "sendFileFromMemCache is break resume, will check sharedPreferences.");
                    int alreadySendCount = 0;
                    for (String singleZipPath : filePathCache) {
                        boolean alreadySend = false;
                        // A lookup failure leaves alreadySend false, so the path is sent again
                        // rather than skipped.
                        try {
                            alreadySend = this.mSentEntityDao.countByPath(singleZipPath) > 0;
                        } catch (Exception e) {
                            Logger.errorWithException(TAG, "sendFileFromMemCache, getSentEntityCountByFilePath error: " + singleZipPath + ", " + e);
                        }
                        if (DebugFlags.DEBUG) {
                            Logger.debug(TAG, "sendFileFromMemCache, alreadySent = " + alreadySend + ", path = " + singleZipPath);
                        }
                        if (!alreadySend) {
                            sendFile(singleZipPath, this.mMelsaRenPluginProcessor, this.mMessageFactory, fileType, user);
                        } else {
                            alreadySendCount++;
                        }
                    }
                    Logger.info(TAG, "sendFileFromMemCache alreadySentCount=" + alreadySendCount);
                }
            }
        }
    }

    /**
     * Used when pre-tar is off. It walks the shared queue of records waiting for tarring and sends
     * the paths of records whose type matches fileType, always as user 0, skipping recorded paths
     * on break resume. Iterating the concurrent deque is weakly consistent, so records added
     * during the walk may or may not be seen.
     */
    private void sendPreTarQueueAsNormalFile(String fileType) {
        MediaFileScanResult result = FileScannerManager.getInstance().getMediaFileScanResult();
        ConcurrentLinkedDeque<MediaCacheRecord> dirMediaRecords = result.getPrepareTarRecords();
        Logger.info(TAG, "sendFileTypePrepareTarFile not support " + fileType + " , count = " + dirMediaRecords.size());
        for (MediaCacheRecord eachCacheMap : dirMediaRecords) {
            if (this.mCancel) {
                Logger.info(TAG, "sendPreTarQueueAsNormalFile cancel break;");
                break;
            }
            Logger.info(TAG, "sendPreTarQueueAsNormalFile not support dirMediaRecords" + fileType + "," + eachCacheMap.getType());
            if (fileType.equals(String.valueOf(eachCacheMap.getType()))) {
                List<String> filePathCache = eachCacheMap.getPathList();
                if (!filePathCache.isEmpty()) {
                    for (String singleZipPath : filePathCache) {
                        if (!this.mIsBreakResume) {
                            sendFile(singleZipPath, this.mMelsaRenPluginProcessor, this.mMessageFactory, fileType, 0);
                        } else {
                            boolean alreadySend = false;
                            try {
                                alreadySend = this.mSentEntityDao.countByPath(singleZipPath) > 0;
                            } catch (Exception e) {
                                Logger.errorWithException(TAG, "sendFileTypePrepareTarFile, getSentEntityCountByFilePath error: " + singleZipPath + ", " + e);
                            }
                            if (DebugFlags.DEBUG) {
                                Logger.debug(TAG, "sendPreTarQueueAsNormalFile, alreadySent = " + alreadySend + ", path = " + singleZipPath);
                            }
                            if (!alreadySend) {
                                sendFile(singleZipPath, this.mMelsaRenPluginProcessor, this.mMessageFactory, fileType, 0);
                            }
                        }
                        if (this.mCancel) {
                            Logger.info(TAG, "sendPreTarQueueAsNormalFile cancel break 1;");
                            // This break only leaves the current record; the outer cancel check at
                            // the next record then ends the walk.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues one file message for the peer. It checks cancel, blocks while paused, checks cancel
     * again, and raises the type's send counter before the message goes out. As a result, any
     * completion report for the file finds it already counted.
     */
    private void sendFile(String zipPathTmp, AbsPluginProcessor processor, MessageFactory factory, String fileType, int user) {
        File file = new File(zipPathTmp);
        if (this.mCancel) {
            return;
        }
        // In test mode a directory is expanded recursively into its files; an empty or unlistable
        // directory sends nothing.
        if (SendTestConfig.isEnabled() && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (File f : children) {
                    String fp = f.getAbsolutePath();
                    sendFile(fp, processor, factory, fileType, user);
                }
                return;
            }
            return;
        }
        synchronized (this.mPauseLock) {
            // Polls every 300 ms. onContinue and cancel clear mPause and notify, and an interrupt
            // is ignored, so the loop simply re-checks the flag.
            while (this.mPause) {
                try {
                    this.mPauseLock.wait(300L);
                } catch (InterruptedException ex) {
                }
            }
        }
        if (this.mCancel) {
            return;
        }
        AtomicInteger sendCount = getFileSendCountByType(fileType);
        if (sendCount != null) {
            sendCount.getAndIncrement();
        }
        String targetPath = file.getAbsolutePath();
        // For user 999 without a created multi-user space, the target path gets a suffix from
        // SDCardUtils.addSuffixToPath. In every other case the source path is used as the target.
        if (user == 999 && !this.mIsCreateMultiUserSuccess) {
            SDCardUtils unused = SDCardUtils.instance;
            targetPath = SDCardUtils.addSuffixToPath(targetPath);
            Logger.debug(TAG, "sendFile, user 999, targetPath:" + targetPath);
        }
        FileMessage message = factory.createFileMessageWithToken(file, targetPath, VersionUtils.getPairedPkgName(), VersionUtils.getPackageName(), 1, fileType);
        // The modify time goes out in whole seconds, so 1234567 ms becomes "1234".
        message.putExtra("last_modify_time", Long.toString(file.lastModified() / 1000));
        message.putExtra("file_type", fileType);
        // With media tar support, the status gains bit 256 and the message carries the user id and
        // plugin type. These match the values later passed to sendFileTypeEnd for the same user
        // and type.
        if (this.mIsSupportMediaTar) {
            message.setStatus(message.getStatus() | 256);
            message.putExtra("tar_file_user_id", "" + user);
            message.putExtra("tar_file_type", TarFileTaskManager.toFilePluginType(fileType));
            message.putExtra("untar_file_fix_modify_time", "1");
        }
        processor.sendMessage(message);
    }

    /**
     * Sends one prepared tar as a single message but adds its whole file count to the send
     * counter, so completion for the type waits for every file inside. For example, a tar of 40
     * files raises the count by 40. The user id is fixed at "0", and the status is set to 8192
     * outright rather than OR-ed in.
     */
    private void sentSinglePreTarFile(String filePath, String selectFileType, int fileCount, String tarTypeStr) {
        AtomicInteger sendCount = getFileSendCountByType(selectFileType);
        if (sendCount != null) {
            sendCount.addAndGet(fileCount);
        }
        File zipFile = new File(filePath);
        FileMessage message = MessageFactory.INSTANCE.createFileMessageWithToken(zipFile, filePath, VersionUtils.getPairedPkgName(), VersionUtils.getPackageName(), 1, selectFileType);
        message.putExtra("tar-file-userId", "0");
        message.putExtra("tar-file-key", TarFileTask.buildKey(tarTypeStr, null, false));
        message.putExtra("untar_file_count", "" + fileCount);
        message.putExtra("pre-tar-file-count", "" + fileCount);
        message.setStatus(8192);
        this.mMelsaRenPluginProcessor.sendMessage(message);
    }

    @Override
    public void onPause(Bundle args) {
        Logger.info(TAG, "onPause");
        this.mPause = true;
    }

    @Override
    public void onContinue(Bundle args) {
        Logger.info(TAG, "onContinue");
        synchronized (this.mPauseLock) {
            this.mPause = false;
            this.mPauseLock.notifyAll();
        }
    }

    @Override
    public void onCancel(Bundle args) {
        Logger.debug(TAG, "onCancel " + args);
        cancel();
    }

    /**
     * Besides setting mCancel, it clears the pause so a paused sendFile wakes, re-checks cancel
     * and returns. It also wakes onBackup's completion wait so that loop can exit.
     */
    private void cancel() {
        this.mCancel = true;
        synchronized (this.mPauseLock) {
            this.mPause = false;
            this.mPauseLock.notifyAll();
        }
        synchronized (this.mSendFileLock) {
            this.mSendFileLock.notifyAll();
        }
    }

    @Override
    public Bundle onDestroy(Bundle args) {
        Bundle bundle = new Bundle();
        ProgressHelper.putBRResult(bundle, isAllFilesSendCompleted() ? 1 : 2);
        FilterChain filterChain = this.mMelsaRenPluginProcessor.getFilterChain();
        if (filterChain != null) {
            filterChain.remove(this.mFileSentFilter.getName());
        }
        this.mSentEntities.flush();
        Logger.debug(TAG, "onDestroy:" + bundle);
        return bundle;
    }

    @Override
    public void onCreate(Context ctx, IPluginHandler handler, BREngineConfig engineConfig) {
        super.onCreate(ctx, handler, engineConfig);
        if (engineConfig.getSource().equals("PCBackupRestore")) {
            this.mMelsaRenPluginProcessor = BackupHandlers.getHandler(getContext(), 0);
        } else {
            this.mMelsaRenPluginProcessor = PluginProcessFactory.create(getContext(), 0);
        }
        this.mContext = ctx;
        Logger.info(TAG, "onCreate");
        this.mIsCreateMultiUserSuccess = this.mMelsaRenPluginProcessor.isCreateMultiUserSuccess();
        this.mSentEntityDao = MelsaRenDatabase.Companion.getDatabase().getSentEntityDao();
        this.mTarFileEntityDao = MelsaRenDatabase.Companion.getDatabase().getTarEntityDao();
    }

    /**
     * Returns at once if the pre-tar thread has already finished. The 1 s timeout re-checks the
     * flag in case the notifyAll came between the check and the wait.
     */
    private void waitTarPrepareEnd() {
        synchronized (this.mWaitPreTarLock) {
            while (this.mWaitPreRunning) {
                try {
                    this.mWaitPreTarLock.wait(WAIT_PRETAR_TIMEOUT);
                } catch (InterruptedException e) {
                    Logger.info(TAG, "waitTarPrepareEnd " + e.getMessage());
                }
            }
        }
    }

    /**
     * Marks sending over for the type. It completes the type now if nothing was sent, or if every
     * sent file has already been reported; otherwise the last onHandleSendFile report for the type
     * completes it. For example, 7 sent and 7 completed calls fileSendComplete with 7.
     */
    private synchronized void putSendResult(String type) {
        this.mFileSendResult.put(type, Boolean.TRUE);
        AtomicInteger sendCount = getFileSendCountByType(type);
        AtomicInteger sentCount = getFileCompleteCountByType(type);
        Logger.info(TAG, "putSendResult, sendFile over wait for all sent. type = " + type + ",sendCount:" + sendCount + ",sentCount:" + sentCount);
        if (sendCount == null || sentCount == null) {
            return;
        }
        if (sendCount.get() == 0) {
            fileSendComplete(type, 0);
        } else if (sendCount.get() == sentCount.get()) {
            fileSendComplete(type, sentCount.get());
        }
    }

    /**
     * Buffer of SentEntity rows plus a count of unrecorded sent bytes. Each method is synchronized
     * on the cache, so a flush writes and clears as one step.
     */
    public class SentEntityCache extends ArrayList<SentEntity> {
        private long mSendSizeAmountNotRecorded = 0;

        public SentEntityCache() {
        }

        /**
         * Adds a row without counting bytes, so for these rows only the 50-row limit can make a
         * flush due.
         */
        public synchronized void addEntity(SentEntity entity) {
            add(entity);
        }

        public synchronized void addEntityWithSize(SentEntity entity, long sendSize) {
            add(entity);
            this.mSendSizeAmountNotRecorded += sendSize;
        }

        /**
         * A flush is due at 50 rows, or once unrecorded bytes reach INSERT_BATCH_SIZE. For
         * example, 3 rows totalling 120000000 bytes are already due.
         */
        public synchronized boolean shouldFlush() {
            return this.mSendSizeAmountNotRecorded >= FileBackupPlugin.INSERT_BATCH_SIZE || size() >= 50;
        }

        /**
         * Returns false only while the DAO is null, that is, before onCreate. Otherwise it inserts
         * every row, logging any insert error, then resets the byte total and empties the buffer.
         */
        public synchronized boolean flush() {
            if (FileBackupPlugin.this.mSentEntityDao == null) {
                return false;
            }
            if (isEmpty()) {
                Logger.info(FileBackupPlugin.TAG, "flushCache empty");
                return true;
            }
            try {
                FileBackupPlugin.this.mSentEntityDao.insertAll(this);
            } catch (Exception e) {
                Logger.info(FileBackupPlugin.TAG, "flushCache error:" + e.getMessage());
            }
            Logger.info(FileBackupPlugin.TAG, "flushCache " + size());
            this.mSendSizeAmountNotRecorded = 0L;
            clear();
            return true;
        }
    }
}
