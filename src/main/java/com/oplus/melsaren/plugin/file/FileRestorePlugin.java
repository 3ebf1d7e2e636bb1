/*
 * Runs the restore side of file items, keeping per-type completed and maximum counts, reporting
 * them to the plugin handler, and holding onRestore until every selected type is done or the
 * restore is cancelled. onPrepare picks one of two modes from VersionUtils.bothSupport8192(). In
 * tar mode a FileMessageHandler on the processor's filter chain counts each plain received file,
 * untar updates arrive through the listener, and command 22 only sets maximums. Otherwise command
 * 22 carries both counts and command 3 finishes a type outright. Both modes share the atomic
 * counters, the concurrent flag maps and the mLock monitor; onPrepare must run first, and
 * onDestroy unregisters what it added.
 */
package com.oplus.melsaren.plugin.file;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.v2.event.Event;
import com.oplus.backup.sdk.v2.event.MessageReceivedEvent;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.melsaren.MelsaRenCleanService;
import com.oplus.melsaren.db.MelsaRenDatabase;
import com.oplus.melsaren.file.transfer.FileInfo;
import com.oplus.melsaren.filter.HWNoteHandleFilter;
import com.oplus.melsaren.filter.ProgressData;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.FileMessage;

import app.filter.AbstractSender;
import app.filter.BaseFilter;
import app.filter.FilterChain;

import app.backup.util2.ModuleTypeHelper;
import app.backup.util2.VersionUtils;

import app.database.UnTarEntity;

import app.json.JsonUtils;

import app.log.Logger;
import app.log.SdkVersions;

import melsaren.send.PluginProcessFactory;

import plugin.process.AbsPluginProcessor;

import untar.UnTarFileTaskManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件项恢复插件
 *
 */
public class FileRestorePlugin extends RestorePlugin implements UnTarFileTaskManager.UntarListener {
    private static final String TAG = "FileRestorePlugin";

    private static final boolean DEBUG = false;

    private static final Gson GSON = new Gson();

    /**
     * Minimum number of arguments a command 22 message must carry, because the count JSON is read
     * from args[2].
     */
    private static final int ARGS_LENGTH = 3;

    /**
     * 26 * 60 * 60 * 1000 = 93,600,000 ms, so the clean job cannot run until 26 hours after it is
     * scheduled.
     */
    private static final long PHONE_CONE_CLEAN_JOB_SCHEDULE_DELAY = 26 * 60 * 60 * 1000;

    private String[] mFileSelectType;

    private String mCountInfoJsonStr;

    private boolean mIsBreakResume;

    /**
     * Set only inside isAllComplete; the waiting onRestore thread reads it, and
     * onHandleUpdateCount and handleUpdateCountForSupportTar ignore further count messages once it
     * is true.
     */
    private volatile boolean mAllCompleted;

    /**
     * Monitor that onRestore waits on; onCancel and each path that finds every type complete call
     * notify on it while holding it.
     */
    private final Object mLock = new Object();

    private volatile boolean mIsCancel;

    private AtomicInteger mPicMsgCount = new AtomicInteger();

    private AtomicInteger mPicCompletedCount = new AtomicInteger();

    private AtomicInteger mVidMsgCount = new AtomicInteger();

    private AtomicInteger mVidCompletedCount = new AtomicInteger();

    private AtomicInteger mAudMsgCount = new AtomicInteger();

    private AtomicInteger mAudCompletedCount = new AtomicInteger();

    private AtomicInteger mDocMsgCount = new AtomicInteger();

    private AtomicInteger mDocCompletedCount = new AtomicInteger();

    /**
     * One entry per selected type, seeded false in onPrepare; the restore may finish only once
     * every value is true.
     */
    private ConcurrentHashMap<String, Boolean> mIsTypeCompletedMap = new ConcurrentHashMap<>();

    /**
     * In non-tar mode, records whether a type's full count has already been reported, so a
     * repeated completed == max message is not sent again.
     */
    private ConcurrentHashMap<String, Boolean> mIsTypeFirstComplete = new ConcurrentHashMap<>();

    /**
     * key:fileType(文件类型)， value : isSendCompleted
     */
    private ConcurrentHashMap<String, Boolean> mReceivedFileCompleted = new ConcurrentHashMap<>();

    /**
     * Fixed in onPrepare from VersionUtils.bothSupport8192() and used to pick the count handlers
     * and the completion rule for the rest of the restore.
     */
    private boolean mSupportAllTarFunction;

    /**
     * 取消JobScheduler定时任务
     */
    public static void cancelCleanCacheJobScheduler() {
        // The job calls are made only when SdkVersions.isAtLeastLollipop() holds; job id 120
        // matches the one scheduled in createCleanCacheJobScheduler.
        if (SdkVersions.isAtLeastLollipop()) {
            Context context = BackupRestoreApplication.getGlobalContext();
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(120);
            Logger.a(TAG, "cancelCleanCacheJobScheduler()");
        }
    }

    /**
     * Reads the shared counters for the type and passes their current values to the three-argument
     * overload; a type with no counter pair gets no progress update.
     */
    private void checkAndUpdateProgress(String fileType) {
        AtomicInteger completeCount = getFileCompleteAtomicByType(fileType);
        AtomicInteger maxCount = getFileMaxAtomicByType(fileType);
        if (null != completeCount && null != maxCount) {
            checkAndUpdateProgress(fileType, completeCount.get(), maxCount.get());
        }
    }

    /**
     * A type with no entry in the map counts as received complete; selected types start false in
     * onPrepare and become true only through command 3 in tar mode.
     */
    private boolean isRececivedFileComplete(String fileType) {
        boolean isRecvComplete = true;
        if (mReceivedFileCompleted.containsKey(fileType)) {
            isRecvComplete = mReceivedFileCompleted.get(fileType);
        }
        return isRecvComplete;
    }

    private boolean checkUntarComplete(String fileType) {
        // The untar manager keys its state by its own type names, so the file type is converted
        // before asking whether that type's untar has finished.
        fileType = UnTarFileTaskManager.convertMediaType(fileType);
        return UnTarFileTaskManager.getInstance().isUntarFinished(fileType);
    }

    /**
     * Schedules a persisted job for MelsaRenCleanService with a 26-hour minimum latency; the
     * existing job with id 120 is cancelled first, so calling this again restarts the delay rather
     * than adding a second job.
     */
    public static void createCleanCacheJobScheduler() {
        Logger.a(TAG, "createCleanCacheJobScheduler");
        if (SdkVersions.isAtLeastLollipop()) {
            Context context = BackupRestoreApplication.getGlobalContext();
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName component = new ComponentName(context, MelsaRenCleanService.class);
            JobInfo.Builder job = new JobInfo.Builder(120, component);
            job.setMinimumLatency(PHONE_CONE_CLEAN_JOB_SCHEDULE_DELAY);
            job.setPersisted(true);
            scheduler.cancel(120);
            scheduler.schedule(job.build());
            Logger.a(TAG, "createCleanCacheJobScheduler");
        }
    }

    /**
     * Maps a type string to its completed counter, one counter for each of "32", "96", "64" and
     * "128"; any other string, including null, yields null.
     */
    private AtomicInteger getFileCompleteAtomicByType(String fileType) {
        AtomicInteger completeCount = null;
        if (String.valueOf(32).equals(fileType)) {
            completeCount = mPicCompletedCount;
        } else if (String.valueOf(96).equals(fileType)) {
            completeCount = mVidCompletedCount;
        } else if (String.valueOf(64).equals(fileType)) {
            completeCount = mAudCompletedCount;
        } else if (String.valueOf(128).equals(fileType)) {
            completeCount = mDocCompletedCount;
        }
        return completeCount;
    }

    /**
     * Same type-to-counter mapping as getFileCompleteAtomicByType, but for the maximum counters;
     * each pair must stay in step so progress compares the right totals.
     */
    private AtomicInteger getFileMaxAtomicByType(String fileType) {
        AtomicInteger maxCount = null;
        if (String.valueOf(32).equals(fileType)) {
            maxCount = mPicMsgCount;
        } else if (String.valueOf(96).equals(fileType)) {
            maxCount = mVidMsgCount;
        } else if (String.valueOf(64).equals(fileType)) {
            maxCount = mAudMsgCount;
        } else if (String.valueOf(128).equals(fileType)) {
            maxCount = mDocMsgCount;
        }
        return maxCount;
    }

    /**
     * Tar-mode handler for count JSON: it sets only the maximum counts, while completed counts
     * come from per-file messages and untar updates.
     */
    private void handleUpdateCountForSupportTar(String countJson) {
        if (mAllCompleted) {
            return;
        }
        HashMap<String, ProgressData> countMap = GSON.fromJson(countJson,
                new  TypeToken<HashMap<String, ProgressData>>() {}.getType());
        if (null != mFileSelectType) {
            for (String fileType : mFileSelectType) {
                ProgressData progressData = countMap.get(fileType);
                if (null != progressData) {
                    int maxCount = progressData.getMaxCount();
                    AtomicInteger maxAtomic = getFileMaxAtomicByType(fileType);
                    if (null != maxAtomic) {
                        maxAtomic.set(maxCount);
                    }
                }
                // Runs for every selected type, even one missing from the JSON, so a type can
                // still be marked complete with its current counts.
                checkAndUpdateProgress(fileType);
            }
        }
    }

    /**
     * Returns false at the first value that is false or null; when every value is true, or the map
     * is empty, it sets mAllCompleted as a side effect and returns true.
     */
    private boolean isAllComplete() {
        Iterator<Boolean> iterator = mIsTypeCompletedMap.values().iterator();
        while (iterator.hasNext()) {
            Boolean isCompleted = iterator.next();
            if (null == isCompleted || !isCompleted) {
                return false;
            }

        }
        mAllCompleted = true;
        return true;
    }

    private boolean isAllUnTarEntitiesEmpty() {
        boolean isAllEmpty = false;
        try {
            // A query failure is logged and leaves the result false, so onRestore then treats
            // entries as still pending.
            List<UnTarEntity> unTarEntityList = MelsaRenDatabase.Companion.getInstance().unTarDao().queryAll();
            if (unTarEntityList.isEmpty()) {
                isAllEmpty = true;
            }
        } catch (Exception e) {
            Logger.w(TAG, "isAllUnTarEntitiesEmpty error: " + e);
        }
        return isAllEmpty;
    }

    @Override
    public void onContinue(Bundle bundle) {

    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.a(TAG, "onCancel");
        // Setting the flag and notifying under the same lock as the wait loop means onRestore
        // cannot miss this wake-up between its check and its wait.
        synchronized (mLock) {
            mIsCancel = true;
            // Stopping untar and ending note parsing lets the waitAllTasks and waitImportFinish
            // calls in onRestore return after it wakes.
            UnTarFileTaskManager.getInstance().forceStop();
            HWNoteHandleFilter.INSTANCE.finishParsing();
            mLock.notify();
        }
    }

    @Override
    public void onCreate(Context context, IPluginHandler pluginHandler, BREngineConfig engineConfig) {
        super.onCreate(context, pluginHandler, engineConfig);
        Logger.a(TAG, "onCreate");
    }

    private void onHandleFileComplete(String[] args) {
        Logger.a(TAG, "onHandleFileComplete " + Arrays.toString(args));
        // args[0] holds the final count and args[1] the type; with fewer than two entries the
        // message is dropped.
        if (args == null || args.length < 2) {
            return;
        }
        int maxCount = Integer.parseInt(args[0]);
        String typeCompleted = args[1];
        // In tar mode the type is marked as fully received and its maximum is set, but it
        // completes only once checkAndUpdateProgress also sees its untar finished or its count
        // reach the maximum.
        if (mSupportAllTarFunction) {
            mReceivedFileCompleted.put(typeCompleted, true);
            try {
                AtomicInteger maxAtomic = getFileMaxAtomicByType(typeCompleted);
                if (null != maxAtomic) {
                    maxAtomic.set(maxCount);
                }
            } catch (NumberFormatException nfe) {
                Logger.w(TAG, "onHandleFileComplete NumberFormatException :" + nfe.getMessage());
            }
            checkAndUpdateProgress(typeCompleted);
        } else {
            // In non-tar mode the type is finished at once: both counters are set to the final
            // count, full progress is sent, and the type is flagged complete.
            try {
                AtomicInteger maxAtomic = getFileMaxAtomicByType(typeCompleted);
                if (null != maxAtomic) {
                    maxAtomic.set(maxCount);
                }
                AtomicInteger completeAtomic = getFileCompleteAtomicByType(typeCompleted);
                if (null != completeAtomic) {
                    completeAtomic.set(maxCount);
                }
            } catch (NumberFormatException nfe) {
                Logger.w(TAG, "onHandleFileComplete NumberFormatException :" + nfe.getMessage());
            }
            Bundle params = new Bundle();
            ProgressHelper.putFileType(params, typeCompleted);
            ProgressHelper.putCompletedCount(params, maxCount);
            ProgressHelper.putMaxCount(params, maxCount);
            getPluginHandler().updateProgress(params);
            mIsTypeCompletedMap.put(typeCompleted, true);
            // The lock is taken before isAllComplete so the notify cannot slip in before onRestore
            // starts waiting without having seen mAllCompleted.
            synchronized (mLock) {
                if (isAllComplete()) {
                    Logger.o(TAG, "onHandleFileComplete mLock.notify()");
                    mLock.notify();
                }
            }

        }
    }

    /**
     * Non-tar handler for count JSON: it copies each selected type's completed and maximum counts
     * into the counters and forwards them as progress, but never marks a type complete itself.
     */
    private void onHandleUpdateCount(String countJson) {
        if (mAllCompleted) {
            return;
        }
        HashMap<String, ProgressData> countMap = GSON.fromJson(countJson,
                new TypeToken<HashMap<String, ProgressData>>() {}.getType());
        if (null != mFileSelectType) {
            for (String fileType : mFileSelectType) {
                ProgressData progressData = countMap.get(fileType);
                if (null != progressData) {
                    int completedCount = progressData.getCompletedCount();
                    int maxCount = progressData.getMaxCount();

                    AtomicInteger maxAtomic = getFileMaxAtomicByType(fileType);
                    if (null != maxAtomic) {
                        maxAtomic.set(maxCount);
                    }

                    AtomicInteger completeAtomic = getFileCompleteAtomicByType(fileType);
                    if (null != completeAtomic) {
                        completeAtomic.set(completedCount);
                    }

                    // Counters are still updated for a zero count, but no progress is sent for it.
                    if (completedCount == 0) {
                        continue; // do not update 0
                    }
                    // Example: a type reported 5/5 twice sends progress the first time, flips its
                    // mIsTypeFirstComplete entry to true, and is skipped the second time.
                    if (completedCount == maxCount) {
                        if (mIsTypeFirstComplete.get(fileType)) {
                            continue;
                        } else {
                            mIsTypeFirstComplete.put(fileType, true);
                        }
                    }
                    Bundle params = new Bundle();
                    ProgressHelper.putFileType(params, fileType);
                    ProgressHelper.putCompletedCount(params, completedCount);
                    ProgressHelper.putMaxCount(params, maxCount);
                    getPluginHandler().updateProgress(params);
                }
            }
        }
    }

    @Override
    public void onHandleEvent(Event event) {
        super.onHandleEvent(event);
        if (event instanceof MessageReceivedEvent) {
            CommandMessage commandMsg = ((MessageReceivedEvent) event).getCommandMessage();
            if (commandMsg != null) {
                Logger.d(TAG, "onHandleEvent, MessageReceivedEvent, commandMsg = " + commandMsg.toString());
                int command = commandMsg.getCommand();
                String[] args = commandMsg.getArgs();
                switch (command) {
                    // Command 3 is the per-type FILE_COMPLETED notice and passes its whole
                    // argument array on.
                    case 3:
                        Logger.a(TAG, "messageReceived, FILE_COMPLETED");
                        onHandleFileComplete(args);
                        break;
                    // Command 22 carries a count JSON in args[2], sent to the handler that matches
                    // the mode chosen in onPrepare.
                    case 22:
                        if (args == null || args.length < ARGS_LENGTH) {
                            break;
                        }
                        if (!mSupportAllTarFunction) {
                            onHandleUpdateCount(args[2]);
                        } else {
                            handleUpdateCountForSupportTar(args[2]);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                Logger.w(TAG, "onHandleEvent, commandMsg is null");
            }
        }
    }

    @Override
    public void onMediaFileUntarUpdate(String mediaType, Integer completeCount) {
        // A null count is dropped before unboxing; otherwise the untar type name is turned back
        // into a media type so it finds the same counters as the received-file path.
        if (completeCount == null) {
            Logger.w(TAG, "onMediaFileUntarUpdate , completeCount is null ,check ! ");
            return;
        }
        mediaType = UnTarFileTaskManager.convertUntarTypeToMediaType(mediaType);
        updateMediaType(mediaType, completeCount);
    }

    @Override
    public void onPause(Bundle bundle) {

    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        return null;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        // The mode is decided before the params are read, and both the untar listener and the
        // filter are registered only in tar mode.
        mSupportAllTarFunction = VersionUtils.bothSupport8192();
        if (mSupportAllTarFunction) {
            UnTarFileTaskManager.getInstance().setListener(this);
            FileMessageHandler messageHandler = new FileMessageHandler();
            // 服务器如果支持接收全量都在tar包中，在解析数据时，注册解析handler
            AbsPluginProcessor pluginProcessor = PluginProcessFactory.getPluginProcessor(getContext(), 1);
            // Removing any filter already registered under TAG before adding the new one keeps a
            // repeated prepare from leaving two handlers counting each file.
            pluginProcessor.getFilterChain().remove(TAG);
            pluginProcessor.getFilterChain().addFilter(TAG, messageHandler);
        }
        Logger.d(TAG, "onPrepare:" + bundle + " mSupportAllTarFunction :" + mSupportAllTarFunction);
        // The selection, counts and resume flag are read only when a nested "params" bundle
        // exists; without it the maps keep their previous contents.
        Bundle params = bundle.getBundle("params");
        if (params != null) {
            mFileSelectType = params.getStringArray("select_file_types");
            mCountInfoJsonStr = params.getString("select_file_count");
            mIsBreakResume = params.getBoolean("break_resume_flag", false);
            // The three flag maps are cleared and reseeded false for each selected type, so state
            // from an earlier restore cannot end this one early.
            mIsTypeCompletedMap.clear();
            mIsTypeFirstComplete.clear();
            mReceivedFileCompleted.clear();
            if (null != mFileSelectType) {
                for (String selectType : mFileSelectType) {
                    mIsTypeCompletedMap.put(selectType, false);
                    mIsTypeFirstComplete.put(selectType, false);
                    mReceivedFileCompleted.put(selectType, false);
                }
            } else {
                Logger.e(TAG, "onPrepare mFileSelectType == null!");
            }
            Logger.a(TAG, "onPrepare mCountInfoJsonStr" + mCountInfoJsonStr + " mIsBreakResume=" + mIsBreakResume);
        }

        // The incoming bundle is returned unchanged.
        return bundle;
    }

    @Override
    public void onRestore(Bundle bundle) {
        Logger.d(TAG, "onRestore:" + bundle);
        // The clean job is scheduled before any waiting, so it still exists if the restore is
        // cancelled with untar work left over.
        createCleanCacheJobScheduler();
        // Seeding the counters from the count JSON sent at prepare time means progress starts from
        // the announced totals rather than zero.
        if (!TextUtils.isEmpty(mCountInfoJsonStr)) {
            if (!mSupportAllTarFunction) {
                onHandleUpdateCount(mCountInfoJsonStr);
            } else {
                handleUpdateCountForSupportTar(mCountInfoJsonStr);
            }
        }
        prepareUnTarFile();
        synchronized (mLock) {
            // The loop rechecks both flags after each wake-up, so a spurious return from wait does
            // not end the restore; interrupts are swallowed and the thread waits again.
            while (!mAllCompleted && !mIsCancel) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    // ignored
                }
            }
        }

        // This calls bothSupport8192() again instead of reading mSupportAllTarFunction, then waits
        // for all untar tasks and note imports before deciding about the clean job.
        if (VersionUtils.bothSupport8192()) {
            UnTarFileTaskManager.getInstance().waitAllTasks();
        }
        HWNoteHandleFilter.INSTANCE.waitImportFinish();
        if (!mIsCancel || isAllUnTarEntitiesEmpty()) { // 如果被取消，但还有DB中还有待处理请求，Service保活并开启定时任务定时unTar
            cancelCleanCacheJobScheduler();
        }
        Logger.d(TAG, "onRestore end!");
    }

    /**
     * 断点续传时，判断如果之前本地还有未解压的tar，执行保存
     */
    private void prepareUnTarFile() {
        // Only a resumed restore re-queues the untar entries stored in the database; a fresh one
        // leaves them alone.
        if (mIsBreakResume) {
            try {
                List<UnTarEntity> unTarEntityList = MelsaRenDatabase.Companion.getInstance().unTarDao().queryAll();
                if (unTarEntityList.isEmpty()) {
                    return;
                }
                for (UnTarEntity unTarEntity : unTarEntityList) {
                    // Each stored entity is re-added with its extra JSON parsed into a Map, its
                    // real path and its size; the first exception ends the loop and the remaining
                    // entities are not queued.
                    UnTarFileTaskManager.getInstance().addUnTarFile(JsonUtils.exposeGson.fromJson(unTarEntity.getTarFileExtra(), Map.class),
                            unTarEntity.getRealFilePath(), unTarEntity.getFileSize(), true);
                    Logger.a(TAG, "prepareUnTarFile untar" + unTarEntity.getRealFilePath());
                }
            } catch (Exception e) {
                Logger.a(TAG, "prepareUnTarFile error: " + e);
            }
        }
    }

    /**
     * Adds an untar batch count to a type's completed counter only while the total stays within
     * the maximum. Example: complete 3, max 5, batch 2 gives 5; a further batch of 1 would make 6,
     * so it is logged and not added.
     */
    public void updateMediaType(String mediaType, Integer completeCount) {
        AtomicInteger completeAtomic = getFileCompleteAtomicByType(mediaType);
        AtomicInteger maxAtomic = getFileMaxAtomicByType(mediaType);
        if (null != completeAtomic && null != maxAtomic) {
            if (completeAtomic.get() + completeCount <= maxAtomic.get()) {
                completeAtomic.addAndGet(completeCount);
            } else {
                Logger.a(TAG, "onMediaFileUntarUpdate , some repeat files may be received , check type:" + mediaType
                        + ", " + completeAtomic + "/" + maxAtomic);
            }
        }
        checkAndUpdateProgress(mediaType);
        Logger.a(TAG, "onMediaFileUntarUpdate " + " mediaType:" + mediaType + ", completeCount:" + completeAtomic
                + ", maxCount: " + getFileMaxAtomicByType(mediaType));
    }

    /**
     * Chooses how to report one type. If it has been fully received and its untar has finished,
     * the maximum is reported as completed, or the real count if cancelled, and the type is
     * flagged done.
     */
    private void checkAndUpdateProgress(String mediaType, int completeCount, int max) {
        boolean isRecvAndUpdateComplete = false;
        if (isRececivedFileComplete(mediaType)) {
            boolean isUntarComplete = checkUntarComplete(mediaType);
            if (isUntarComplete) {
                Logger.a(TAG, "checkAndUpdateProgress ," +
                        " isMediaTypeUntarFinished:" + mediaType + ", completeCount:" + completeCount + " max:" + max
                        + ", mIsCancel " + mIsCancel);
                isRecvAndUpdateComplete = true;
                Bundle params = new Bundle();
                ProgressHelper.putFileType(params, mediaType);
                ProgressHelper.putCompletedCount(params, mIsCancel ? completeCount : max);
                ProgressHelper.putMaxCount(params, max);
                getPluginHandler().updateProgress(params);
                mIsTypeCompletedMap.put(mediaType, true);
                synchronized (mLock) {
                    if (isAllComplete()) {
                        Logger.o(TAG, "checkAndUpdateProgress,isAllComplete mLock.notify()");
                        mLock.notify();
                    }
                }
            }
        }
        // Otherwise the raw counts are reported, and the type is still flagged done once completed
        // equals the maximum, even before its FILE_COMPLETED or untar has finished.
        if (!isRecvAndUpdateComplete) {
            Bundle params = new Bundle();
            ProgressHelper.putFileType(params, mediaType);
            ProgressHelper.putCompletedCount(params, completeCount);
            ProgressHelper.putMaxCount(params, max);
            getPluginHandler().updateProgress(params);
            if (completeCount == max) {
                mIsTypeCompletedMap.put(mediaType, true);
                synchronized (mLock) {
                    if (isAllComplete()) {
                        Logger.o(TAG, "checkAndUpdateProgress, isAllComplete, mLock.notify()");
                        mLock.notify();
                    }
                }
            }
        }
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Bundle params = new Bundle();
        // isAllComplete also sets mAllCompleted here; the result value is 1 when every type
        // finished, 2 otherwise.
        ProgressHelper.putBRResult(params, isAllComplete() ? 1 : 2);
        Logger.d(TAG, "onDestroy:" + params);
        // Clearing the listener and removing the TAG filter stops untar updates and received files
        // from reaching this instance after the restore ends.
        UnTarFileTaskManager.getInstance().setListener(null);
        AbsPluginProcessor pluginProcessor = PluginProcessFactory.getPluginProcessor(getContext(), 1);
        pluginProcessor.getFilterChain().remove(TAG);
        return params;
    }

    /**
     * 只有支持接收tar传输类型，才执行消息处理器
     */
    public class FileMessageHandler extends BaseFilter {

        /**
         * Counts each plain media or file item received in tar mode, one file at a time, against
         * that type's maximum.
         */
        @Override
        public void messageReceived(FilterChain.FilterDispatcher filterChain, AbstractSender sender, Context context) throws Exception {
            super.messageReceived(filterChain, sender, context);
            if (sender instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) sender;
                FileInfo fileInfo = fileMessage.getFileInfo();
                String fileType;
                if (fileInfo == null) {
                    return;
                }
                // Folders and tar files, marked by flags 1024 and 8192, return here without being
                // counted.
                boolean isFolder = fileInfo.hasFlag(1024);
                boolean isTar = fileInfo.hasFlag(8192);
                if (isFolder || isTar) {
                    return;
                }
                fileType = fileMessage.getExtra("file_type");
                if (ModuleTypeHelper.isMediaOrFileType(fileType)) {
                    AtomicInteger completeAtomic = getFileCompleteAtomicByType(fileType);
                    AtomicInteger maxAtomic = getFileMaxAtomicByType(fileType);
                    if (null != completeAtomic && null != maxAtomic) {
                        // The counter is raised only while complete + 1 stays below the maximum.
                        // Example: with max 5, a count of 3 becomes 4, but at 4 the test 5 < 5
                        // fails and the count stays at 4.
                        if (completeAtomic.get() + 1 < maxAtomic.get()) {
                            completeAtomic.incrementAndGet();
                        } else {
                            Logger.a(TAG, "messageReceived , some repeat files may be received , check type:"
                                    + fileType + ", " + completeAtomic + "/" + maxAtomic);
                        }
                        // Progress is checked even when the counter was not raised, so a type that
                        // has met the other completion conditions can still finish.
                        checkAndUpdateProgress(fileType);
                    } else {
                        Logger.d(TAG, "messageReceived ,not found size for fileType " + fileType
                                + " file: " + fileInfo + ", complete:" + completeAtomic
                                + ", max:" + maxAtomic);
                    }
                }

            }
        }
    }
}
