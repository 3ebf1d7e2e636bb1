/*
 * Records what happens during one phone-clone session and uploads it as key-value statistics
 * events through StatisticsHelper. A static map holds the session's OpManager under
 * DEFAULT_OP_TAG, and the static helpers create it on demand through checkOpManager. The manager
 * collects OpFlow op ids, TimeCost phase timings, item counts and extra key/value pairs. end or
 * errorEnd appends a closing op, flattens the manager in toMap and uploads it, unless the session
 * holds only its start and end op, then clears it. Separately, saveKey stores a compact op-id key
 * in SharedPreferences, and commitLastRecord later reads it back, classifies the outcome and
 * connect result by substring, uploads that and clears both stores. A per-app detail map keyed by
 * package and doc count tracks install and restore stages, sizes and times until uploadAppDetails
 * sends and drops it.
 */
package com.oplus.melsaren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oplus.backuprestore.common.utils.SecureUtils;
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompat;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.utils.Version;
import com.oplus.melsaren.file.scan.entity.AppSizeBean;

import app.backup.util.StatisticsHelper;

import app.json.JsonUtils;

import app.backup.util2.VersionUtils;

import app.log.Logger;
import app.log.SizeFormatter;

import transfer.TransferData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static, so every caller in the process shares one session manager and one
 * app-detail map; the static helpers that return OpManager hand back the live registered instance,
 * not a copy.
 */
public class StatisticsUtils {
    /**
     * First op id of a manager created lazily by checkOpManager instead of start(); endOps treats
     * it like DEFAULT_START when deciding that a session holding only a start and an end op has
     * nothing to upload.
     */
    private static final int ERR_START = -1;
    /**
     * Closing op id appended by errorEnd; getDescription has no text for it, so it describes it as
     * "Unknown".
     */
    private static final int ERR_END = 2;
    /**
     * Character positions in an app detail's stage text written by setAppDetailStep: install,
     * data-data restore, Android/data restore and enable, in that order.
     */
    public static final int INDEX_STEP_INSTALL = 0;
    public static final int INDEX_STEP_RESTORE_DATA_DATA = 1;
    public static final int INDEX_STEP_RESTORE_ANDROID_DATA = 2;
    public static final int INDEX_STEP_ENABLED = 3;
    /**
     * Values passed to setRole and kept in OpManager.mRole; nothing in this class branches on the
     * role.
     */
    public static final int ROLE_OLD_PHONE = 0;
    public static final int ROLE_NEW_PHONE = 1;

    /**
     * Op ids stored in OpFlow entries and TimeCost ops. The numbers appear verbatim in uploaded
     * flow strings and saved keys, and commitLastRecord, getFailOpFlows and guessCauseOfFailure
     * find them by text, so changing a value changes what those methods match.
     */
    public static final class Statistics {
        public static final int ACT_PHONE_CLONE_SUCCESS = 200;
        public static final int ACT_NEW_PHONE_SELECTED = 201;
        public static final int ACT_NEW_PHONE_CLIENT_CONNECTED = 202;
        public static final int ACT_NEW_PHONE_CLIENT_DISCONNECTED = 203;
        public static final int ACT_NEW_PHONE_USER_STOP = 210;
        public static final int ACT_NEW_PHONE_USER_STOP_CONTINUE = 211;
        public static final int ACT_NEW_PHONE_USER_STOP_EXIT = 212;
        public static final int ACT_NEW_PHONE_FAILED_FOR_FILE_ERR = 220;
        public static final int ACT_NEW_PHONE_FAILED_FOR_WIFI_ERR = 221;
        public static final int ACT_NEW_PHONE_RESTORE_ERR_OCCURED = 222;
        public static final int ACT_NEW_PHONE_AP_DISABLED = 223;
        public static final int ACT_NEW_PHONE_SOCKET_TIMEOUT = 224;
        public static final int ACT_NEW_PHONE_SOCKET_ERR = 225;
        public static final int ACT_NEW_PHONE_RECV_DATA_ERR = 226;
        public static final int ACT_NEW_PHONE_SEND_RESTORE_CMD = 260;
        public static final int ACT_NEW_PHONE_START_RESTORE_TYPE = 261;
        public static final int ACT_NEW_PHONE_END_RESTORE_TYPE = 262;
        public static final int ACT_NEW_PHONE_GOT_RESTORE_CMD = 263;

        public static final int ACT_NEW_PHONE_START_SWITCH_5G = 234;
        public static final int ACT_NEW_PHONE_SWITCH_5G_SUCCESS = 235;
        public static final int ACT_NEW_PHONE_SWITCH_5G_160M_SUCCESS = 237;

        public static final int ACT_NEW_PHONE_ON_WIFI_AP_DISABLED = 231;
        public static final int ACT_NEW_PHONE_ON_WIFI_AP_DISABLED_RETRY = 236;
        public static final int ACT_NEW_PHONE_RECONNECT_SUCCESS = 233;
        public static final int ACT_NEW_PHONE_ENABLE_WIFI_AP_SUCCESS = 230;
        public static final int ACT_NEW_PHONE_CONNECT_SUCCESS = 232;
        /**
         * Used as the fallback event id in newPhoneBuildKey when the op list is empty, and matched
         * as text by getFailOpFlows and commitLastRecord.
         */
        public static final int ACT_PHONE_CLONE_FAILED = 300;

        public static final int ACT_NO_ENOUGH_STORAGE_ON_NEW_PHONE = 240;
        public static final int ACT_NO_ENOUGH_STORAGE_ON_OLD_PHONE = 241;

        public static final int ACT_START_PHONE_CLONE_NEW_PHONE = 245;
        public static final int ACT_OLD_PHONE_BREAK_RESUME_SELECTED = 250;
        public static final int ACT_OLD_PHONE_USER_STOP_CONTINUE = 214;
        public static final int ACT_OLD_PHONE_USER_STOP_EXIT = 215;
        public static final int ACT_OLD_PHONE_BACKUP_ERR_OCCURED = 216;
        public static final int ACT_OLD_PHONE_START_BACKUP = 265;
        public static final int ACT_OLD_PHONE_GOT_RESTORE_CMD = 266;

        /**
         * Old-phone connection codes; 389 through 395 are the ones commitLastRecord looks for to
         * fill the connect result and connect failure reason of a saved key.
         */
        public static final int ACT_OLD_PHONE_WIFI_DISCONNECT = 383;
        public static final int ACT_OLD_PHONE_OTHER_WIFI_CONNECTED = 384;
        public static final int ACT_OLD_PHONE_WIFI_DISABLE = 385;
        public static final int ACT_OLD_PHONE_RECONNECT_WIFI_AP = 386;
        public static final int ACT_OLD_PHONE_SCAN_5G_FREQUENCY_FAILED = 387;
        public static final int ACT_OLD_PHONE_SESSION_IO_EXCEPTION = 388;
        public static final int ACT_OLD_PHONE_CONNECT_SUCCESS = 389;
        public static final int ACT_OLD_PHONE_CONNECT_WIFI_AP_FAILED = 390;
        public static final int ACT_OLD_PHONE_CONNECT_WIFI_AP_TIMEOUT = 391;
        public static final int ACT_OLD_PHONE_CONNECT_SESSION_FAILED = 392;
        public static final int ACT_OLD_PHONE_CONNECT_SESSION_TIMEOUT = 393;
        public static final int ACT_OLD_PHONE_CONNECT_SOCKET_FAILED = 394;
        public static final int ACT_OLD_PHONE_CONNECT_SOCKET_TIMEOUT = 395;
        public static final int ACT_OLD_PHONE_SOCKET_IO_EXCEPTION = 396;
        public static final int ACT_OLD_PHONE_KEEP_ALIVE_REQUEST_TIMEOUT = 397;
        public static final int ACT_OLD_PHONE_SOCKET_EXCEPTION_DISCONNECT = 398;
        public static final int ACT_OLD_PHONE_FILE_CLIENT_RECONNECT = 399;
        public static final int ACT_OLD_PHONE_CONNECTION_CLOSE = 380;

        /**
         * commitLastRecord maps a key containing this code to the app_exception reason, unless an
         * earlier check in its chain already matched.
         */
        public static final int ACT_APPLICATION_EXCEPTION = 381;

        public static final int ACT_OLD_PHONE_SEND_SWITCH_5G_MESSAGE = 382;
        public static final int ACT_OLD_PHONE_CONNECT_5G_SUCCESS = 401;
        public static final int ACT_OLD_PHONE_BIND_NETWORK_SUCCESS = 402;
        public static final int ACT_OLD_PHONE_SCAN_5G_FREQUENCY_SUCCESS = 400;
        public static final int ACT_OLD_PHONE_BIND_NETWORK_FAILED = 403;
        public static final int ACT_OLD_PHONE_CONNECT_SOCKET_SUCCESS = 405;
        public static final int ACT_OLD_PHONE_SEND_SWITCH_5G_160M_MESSAGE = 404;

        /**
         * TimeCost op values that getProcessTimeInfo keeps; each fills the backup, transfer or
         * restore column of one data type, and samples with any other op are skipped there.
         */
        public static final int INFO_OLD_PHONE_BACKUP_ITEM_TIME_COST = 120;
        public static final int INFO_OLD_PHONE_TRANSFER_ITEM_TIME_COST = 121;
        public static final int INFO_NEW_PHONE_RESTORE_ITEM_TIME_COST = 122;
    }

    /**
     * One timing sample for a data type. mStart and mCost default to -1, so an unset value can be
     * told apart from a real zero. toString and the static toJson and fromJson round-trip it
     * through the shared Gson instance, which uses the field names as JSON keys.
     */
    public static final class TimeCost {
        private int mOp;
        private int mResult;
        private long mStart = -1;
        private long mCost = -1;
        private String mType;
        /**
         * Item counters carried in the JSON form only; getProcessTimeInfo reads just the op, type
         * and cost.
         */
        private int mTotal;
        private int mComplete;

        public int getComplete() {
            return mComplete;
        }

        public long getCost() {
            return mCost;
        }

        public int getOp() {
            return mOp;
        }

        public int getResult() {
            return mResult;
        }

        public long getStart() {
            return mStart;
        }

        public int getTotal() {
            return mTotal;
        }

        public String getType() {
            return mType;
        }

        public void setComplete(int complete) {
            mComplete = complete;
        }

        public void setCost(long cost) {
            mCost = cost;
        }

        public void setOp(int op) {
            mOp = op;
        }

        public void setResult(int result) {
            mResult = result;
        }

        public void setStart(long start) {
            mStart = start;
        }

        public void setTotal(int total) {
            mTotal = total;
        }

        public void setType(String type) {
            mType = type;
        }

        @Override
        public String toString() {
            return toJson(this);
        }
    }

    /**
     * One recorded step: an op id from Statistics plus optional content text. Only ops flagged as
     * key ops feed getFailOpFlows, and the content is read only for op 262 in flow strings and for
     * the backup and restore error ops in toMap.
     */
    public static final class OpFlow {
        private int mOpId;
        /**
         * Content and tag start as empty strings rather than null, so a flow string built from an
         * op 262 with no content shows "262[]".
         */
        private String mContent = "";
        private boolean mIsKeyOp;
        private String mTag = "";

        public OpFlow(int op) {
            this.mOpId = op;
        }

        public String getContent() {
            return mContent;
        }

        public int getOpId() {
            return mOpId;
        }

        public String getTag() {
            return mTag;
        }

        public boolean isKeyOp() {
            return mIsKeyOp;
        }

        /**
         * Setters return this, so an op can be built and flagged in one chained expression before
         * being passed to addOp.
         */
        public OpFlow setContent(String content) {
            mContent = content;
            return this;
        }

        public OpFlow setIsKeyOp(boolean isKeyOp) {
            mIsKeyOp = isKeyOp;
            return this;
        }

        public OpFlow setOpId(int opId) {
            mOpId = opId;
            return this;
        }

        public OpFlow setTag(String tag) {
            return this;
        }


        private static final boolean DEBUG = false;
    }

    /**
     * Holds everything about one session. The op and cost lists are synchronized wrappers and the
     * maps are concurrent, so several threads may add at once; readers take copies through getList
     * and getTimeCostList. Once mCommit is set, the static addOp stops appending ops, while add
     * itself still appends unconditionally.
     */
    public static final class OpManager {
        /**
         * Set by endOps after an upload or when the session is empty, and by stopAddInfo; nothing
         * in this class sets it back to false, so a new session needs start() to register a new
         * manager.
         */
        private boolean mCommit;
        /**
         * Chooses the success key and result value in newPhoneBuildKey and toMap, and whether
         * onEvent also uploads the session under APP_CODE.
         */
        private boolean mSuccess;
        private int mRole;
        private List<OpFlow> mOpList = Collections.synchronizedList(new ArrayList<OpFlow>());
        private List<TimeCost> mCostList = Collections.synchronizedList(new ArrayList<TimeCost>());
        /**
         * Type code to item count; addCountInfo overwrites, so a second call for the same type
         * replaces the count instead of adding to it.
         */
        private ConcurrentHashMap<Integer, Integer> mCountInfoMap = new ConcurrentHashMap<>();
        private String mSelectedDataInfo;
        private String mChannel;
        /**
         * Stored in whole minutes by setEstimateTime and uploaded as ESTIMATE_TIME.
         */
        private long mEstimateTimeMinutes;
        private String mTotalBackupTime;
        private long mTransferRestoreTotalTimeSec;

        private long mTransferSpeedBytesPerSec;

        private long mTransferStartTime;
        private String mOldPhoneInfo;
        private String mNewPhoneInfo;
        private TransferData mTransferData;
        /**
         * Free-form pairs merged into uploaded maps after the computed keys, so a pair whose key
         * equals a computed key replaces that value; pairs with blank values are skipped at merge
         * time.
         */
        private ConcurrentHashMap<String, String> mExtInfo = new ConcurrentHashMap<>();
        private long mConnectTimeCost;
        /**
         * Underscore-separated size text that toMap splits into seven fields; toMap reads this
         * field directly rather than through a getter.
         */
        private String mTotalSelectedSize;

        public void add(OpFlow opFlow) {
            mOpList.add(opFlow);
        }

        public void setTransferRestoreTimeSecs(long totalCost) {
            this.mTransferRestoreTotalTimeSec = totalCost;
        }

        /**
         * Empties this manager's collections and also the shared sOpManagers map, so the next
         * static call through checkOpManager builds a new manager starting with ERR_START. Scalar
         * fields such as mCommit, mSuccess and the channel keep their values on this instance.
         */
        public void clear() {
            if (mOpList != null) {
                mOpList.clear();
            }
            if (mCostList != null) {
                mCostList.clear();
            }
            if (mCountInfoMap != null) {
                mCountInfoMap.clear();
            }
            if (mExtInfo != null) {
                mExtInfo.clear();
            }
            if (sOpManagers != null) {
                sOpManagers.clear();
            }
        }

        public void setEstimateTime(long time) {
            // Integer division drops the remainder: 150000 ms gives 2 minutes, and anything under
            // 60000 ms gives 0.
            mEstimateTimeMinutes = time / MINUTE_TO_MILLISECOND;
            Logger.verbose(TAG, "setEstimateTime " + mEstimateTimeMinutes + " min");
        }

        public void add(TimeCost timeCost) {
            mCostList.add(timeCost);
        }

        private String getTotalBackupTime() {
            return mTotalBackupTime;
        }

        public long getTransferRestoreTimeSecs() {
            return this.mTransferRestoreTotalTimeSec;
        }

        public void addCountInfo(int type, int count) {
            mCountInfoMap.put(type, count);
        }

        public long getTransferSpeedBytesPerSec() {
            return mTransferSpeedBytesPerSec;
        }

        public long getTransferStartTime() {
            return mTransferStartTime;
        }

        public boolean hasCommit() {
            return mCommit;
        }


        public boolean isSuccess() {
            return mSuccess;
        }

        public void putExtInfo(String key, String value) {
            mExtInfo.put(key, value);
        }

        public void setChannel(String channel) {
            this.mChannel = channel;
        }

        public void setCommit(boolean commit) {
            this.mCommit = commit;
        }

        public String getChannel() {
            return mChannel;
        }

        public void setSuccess(boolean success) {
            this.mSuccess = success;
        }

        public void setTotalBackupTime(String totalBackupTime) {
            this.mTotalBackupTime = totalBackupTime;
        }

        public String getSelectedDataInfo() {
            return mSelectedDataInfo;
        }

        /**
         * Returns a copy, so callers can iterate without holding the synchronized list's lock; ops
         * added later do not show up in the copy.
         */
        public ArrayList<OpFlow> getList() {
            return new ArrayList<>(mOpList);
        }

        public void setTransferSpeedBytesPerSec(long transferSpeedBytesPerSec) {
            this.mTransferSpeedBytesPerSec = transferSpeedBytesPerSec;
        }

        public void setTransferStartTime(long startTime) {
            this.mTransferStartTime = startTime;
        }

        public int getRole() {
            return mRole;
        }

        public void setConnectTimeCost(long cost) {
            this.mConnectTimeCost = cost;
        }

        public void setNewPhoneInfo(String info) {
            this.mNewPhoneInfo = info;
        }

        public void setOldPhoneInfo(String info) {
            this.mOldPhoneInfo = info;
        }

        public void setRole(int mRole) {
            this.mRole = mRole;
        }

        public ConcurrentHashMap<String, String> getExtInfo() {
            return mExtInfo;
        }

        public String getOldPhoneInfo() {
            return mOldPhoneInfo;
        }

        public String getNewPhoneInfo() {
            return mNewPhoneInfo;
        }

        public void setSelectedDataInfo(String info) {
            this.mSelectedDataInfo = info;
        }

        public void setTransferData(TransferData transferData) {
            this.mTransferData = transferData;
        }

        public TransferData getTransferData() {
            return mTransferData;
        }

        public long getConnectTimeCost() {
            return mConnectTimeCost;
        }

        public long getEstimateTime() {
            return mEstimateTimeMinutes;
        }

        /**
         * Copy of the timing samples, taken for the same reason as getList.
         */
        public ArrayList<TimeCost> getTimeCostList() {
            return new ArrayList<>(mCostList);
        }

        public void setTotalSelectedSize(String setTotalSelectedSize) {
            mTotalSelectedSize = setTotalSelectedSize;
        }
    }

    public static final String INFO = "info";
    public static final String RECEIVE_TRANSMISSION_COMPLETE = "receive_transmission_complete";
    public static final String TRANSMISSION_COMPLETE = "transmission_complete";
    public static final String ELAPSE_TIME = "elapse_time";
    public static final String MEDIA_SCAN_TIME = "media_scan_time";
    public static final String APP_SCAN_TIME = "app_scan_time";
    public static final String TEMPERATURE = "temperature";
    public static final String COUNTER = "counter";
    public static final String PERFORMANCE = "performance";
    public static final String PLUGIN_EVENTS = "plugin_events";
    public static final String APPLICATION_MAPPING_RULE = "application_mapping_rule";
    public static final int APP_INSTALLED_SUCCESS = 1;
    public static final int APP_INSTALLED_SKIP = 2;
    public static final int APP_INSTALLED_FAIL = 3;
    public static final int APP_INSTALLED_CANCEL = 4;
    public static final int APP_RESTORE_DATA_DATA_END = 1;
    public static final int APP_RESTORE_ANDROID_DATA_END = 1;
    public static final int APP_ENABLED = 1;
    /**
     * Keys of the uploaded maps; their text is the field name the upload carries, so renaming a
     * value changes the reported data. Keys ending in _UNIT_M hold whole megabytes produced by
     * changeSizeUnit.
     */
    public static final String KEY_OLD_PHONE_MODEL = "OLD_PHONE_MODEL";
    public static final String KEY_OLD_PHONE_OS_VERSION = "OLD_PHONE_OS_VERSION";
    public static final String KEY_OLD_PHONE_ANDROID_VERSION = "OLD_PHONE_ANDROID_VERSION";
    public static final String KEY_OLD_PHONE_APP_VERSION = "OLD_PHONE_APP_VERSION";
    public static final String KEY_OLD_PHONE_APP_VERSION_CODE = "OLD_PHONE_APP_VERSION_CODE";
    public static final String KEY_OLD_PHONE_BATTERY_LEVEL = "OLD_PHONE_BATTERY_LEVEL";
    public static final String KEY_OLD_PHONE_AVAILABLE_SIZE = "OLD_PHONE_AVAILABLE_SIZE_UNIT_M";
    public static final String KEY_OLD_PHONE_IS_OVERSEA = "OLD_PHONE_IS_OVERSEA";
    public static final String KEY_OLD_PHONE_TRANSFER_VERSION = "OLD_PHONE_TRANSFER_VERSION";
    public static final String KEY_OLD_PHONE_SUPPORT_PLUGIN = "OLD_PHONE_SUPPORT_PLUGIN";
    public static final String OLD_PHONE_BRAND = "OLD_PHONE_BRAND";
    public static final String OLD_PHONE_PERFORMANCE_SAMPLING_MAP = "old_phone_performance_sampling_map";
    public static final String OLD_PHONE_SCAN_INFO_MAP = "old_phone_scan_info_map";
    public static final String OLD_PHONE_START_CLONE_INFO_MAP = "old_phone_start_clone_info_map";
    public static final String OLD_PHONE_PERFORMANCE_SAMPLING = "old_phone_performance_sampling";
    public static final String OLD_PHONE_SCAN_INFO = "old_phone_scan_info";
    public static final String OLD_PHONE_START_CLONE_INFO = "old_phone_start_clone_info";
    public static final String NEW_PHONE_BRAND = "NEW_PHONE_BRAND";
    public static final String NEW_PHONE_PERFORMANCE_SAMPLING_MAP = "new_phone_performance_sampling_map";
    public static final String NEW_PHONE_RANDOM_ID = "NEW_PHONE_RANDOM_ID";
    public static final String NEW_PHONE_PLUGIN_APP_VERSION = "new_phone_plugin_app_version";
    public static final String OLD_PHONE_PLUGIN_VERSION = "old_phone_plugin_version";
    public static final String OLD_PHONE_RANDOM_ID = "OLD_PHONE_RANDOM_ID";
    public static final String SCANNED_5G_WIFI_COUNT = "scanned_5g_wifi_count";
    public static final String SCANNED_TOTAL_WIFI_COUNT = "scanned_total_wifi_count";
    public static final String KEY_ENRTY_OF_PHONE_CLONE = "ENRTY_OF_PHONE_CLONE";

    public static final String KEY_NEW_PHONE_MODEL = "NEW_PHONE_MODEL";
    public static final String KEY_NEW_PHONE_ANDROID_VERSION = "NEW_PHONE_ANDROID_VERSION";
    public static final String KEY_NEW_PHONE_OS_VERSION = "NEW_PHONE_OS_VERSION";
    public static final String KEY_NEW_PHONE_APP_VERSION = "NEW_PHONE_APP_VERSION";
    public static final String KEY_NEW_PHONE_APP_VERSION_CODE = "NEW_PHONE_APP_VERSION_CODE";
    public static final String KEY_NEW_PHONE_BATTERY_LEVEL = "NEW_PHONE_BATTERY_LEVEL";
    public static final String KEY_NEW_PHONE_AVAILABLE_SIZE = "NEW_PHONE_AVAILABLE_SIZE_UNIT_M";
    public static final String KEY_NEW_PHONE_IS_OVERSEA = "NEW_PHONE_IS_OVERSEA";
    public static final String KEY_NEW_PHONE_SUPPORT_PLUGIN = "NEW_PHONE_SUPPORT_PLUGIN";
    public static final String KEY_NEW_PHONE_TRANSFER_VERSION = "NEW_PHONE_TRANSFER_VERSION";

    public static final String KEY_SPEED_AT_NEW_PHONE_STOP = "SPEED_AT_NEW_PHONE_STOP";
    public static final String KEY_NEW_PHONE_STOP_TIME = "NEW_PHONE_STOP_TIME";

    public static final String KEY_START_FROM_WHICH_BUTTON = "START_FROM_WHICH_BUTTON";

    public static final String KEY_STORAGE_LEFT_AFTER_RESTORE = "STORAGE_LEFT_AFTER_RESTORE";

    private static final String KEY_NEW_PHONE_IMEI = "new_phone_imei";
    public static final String KEY_BACKUP_FAILED_IDS = "BACKUP_FAILED_IDS";
    public static final String KEY_BACKUP_DATA_RESULT = "B_DATA";
    public static final String KEY_RESTORE_FAILED_IDS = "RESTORE_FAILED_IDS";
    public static final String KEY_TRANSMIT_FAILED_IDS = "TRANSMIT_FAILED_IDS";
    public static final String KEY_QUESTION_INDEX = "QUESTION_INDEX";
    public static final String IS_NEW = "IS_NEW";
    public static final String ENRTY_LOCAL = "LOCAL";
    public static final String ENRTY_BOOT_REG = "BOOT_REG";
    public static final String ENRTY_NOTIFICATION = "NOTIFICATION";
    public static final String ENRTY_UNKNOW = "OTHER_APP_BUT_UNKNOW";
    public static final String SELECT_TOTAL_SIZE = "select_total_size";
    public static final String SELECT_APK_SIZE = "select_apk_size";
    public static final String SELECE_ITEM_COUNT = "select_item_count";
    public static final String SELECT_ITEM_SIZE = "select_item_size";
    public static final String OPTIMIZE_LIST = "optimize_list";
    public static final String VALUE_START_FROM_SELECT_ALL = "select_all";
    public static final String VALUE_START_FROM_SELECT_DETAILS = "select_details";
    public static final String VALUE_START_FROM_BREAK_RESUME = "break_resume";
    public static final String SPEED_SAMPLE = "speed_sample";
    public static final String SEND_FAILED_FILE_INFO = "SendFailedFileInfo";
    public static final String PACKAGE_MAPPING = "package_mapping";
    public static final String TAG_DURATION = "duration";
    public static final String TAG_KVEVENT = "KVEvent";

    public static final String EVENT_APP_INSTALL_OPTIMIZE_LIST = "app_install_optimize_list";

    public static final String KEY_OLD_PHONE_SEND_FAIL_FILE_INFOS = "phone_clone_old_phone_send_fail_file_infos";

    public static final String IS_BREAK_RESUME = "is_break_resume";
    public static final String SELECT_TYPES = "select_types";

    public static final String SELECT_APP_TOTAL_SIZE = "select_app_total_size";
    public static final String SELECT_APP_DATA_SIZE = "select_appdata_size";
    public static final String SELECT_TRANSFER_APP_DATA_APPS = "select_transfer_appdata_apps";


    private static final String NEARME_COUNT_MEDIA_FILE_EVENT = "changeover_media_file";

    public static final String OLD_PHONE_INSTALLED_APP_LIST = "old_phone_installed_app_list";
    public static final String OLD_PHONE_ALL_INSTALLED_APP_LIST = "OLD_PHONE_ALL_INSTALLED_APP_LIST";


    private static final String KEY_CHANNEL = "CHANNEL";
    private static final String KEY_TOTAL_TIME_COST = "TOTAL_TIME_COST";
    private static final String KEY_NEW_TOTAL_TIME_COST = "NEW_TOTAL_TIME_COST";
    private static final String KEY_OLD_TOTAL_TIME_COST = "OLD_TOTAL_TIME_COST";

    private static final String KEY_AVG_TRANSFER_SPEED = "TRANSFER_SPEED";
    private static final String KEY_NEW_AVG_TRANSFER_SPEED = "NEW_TRANSFER_SPEED";
    private static final String KEY_DATA_TRANSFERRED = "DATA_TRANSFERRED";
    private static final String KEY_CAUSE_OF_FAILURE = "CAUSE_OF_FAILURE";

    private static final String KEY_APP_PACKAGE_SIZE = "APP_PACKAGE_SIZE_UNIT_M";
    private static final String KEY_TRANSFER_DATA_SIZE_UNIT_M = "KEY_TRANSFER_DATA_SIZE_UNIT_M";
    private static final String KEY_TOTAL_ALL_DATA_SIZE = "TOTAL_ALL_DATA_SIZE";
    private static final String KEY_TOTAL_APP_DATA_SIZE = "TOTAL_APP_DATA_SIZE";
    private static final String KEY_MAX_APP_SIZE = "MAX_APP_SIZE";
    private static final String KEY_TOTAL_PICTURE_DATA_SIZE = "TOTAL_PICTURE_DATA_SIZE";
    private static final String KEY_TOTAL_VIDEO_DATA_SIZE = "TOTAL_VIDEO_DATA_SIZE";
    private static final String KEY_TOTAL_AUDIO_DATA_SIZE = "TOTAL_AUDIO_DATA_SIZE";
    private static final String KEY_TOTAL_DOCUMENT_DATA_SIZE = "TOTAL_DOCUMENT_DATA_SIZE";

    private static final String KEY_TRANSFER_COUNT = "TRANSFER_COUNT";
    private static final String KEY_CONTACTS_COUNT = "CONTACTS_COUNT";
    private static final String KEY_SMS_COUNT = "SMS_COUNT";
    private static final String KEY_MMS_COUNT = "MMS_COUNT";
    private static final String KEY_CALENDAR_COUNT = "CALENDAR_COUNT";
    private static final String KEY_APP_COUNT = "APP_COUNT";
    private static final String KEY_CALLLOG_COUNT = "CALLLOG_COUNT";
    private static final String KEY_PICTURE_COUNT = "PICTURE_COUNT";
    private static final String KEY_VIDEO_COUNT = "VIDEO_COUNT";
    private static final String KEY_AUDIO_COUNT = "AUDIO_COUNT";
    private static final String KEY_DOCUMENT_COUNT = "DOCUMENT_COUNT";
    private static final String KEY_FILE_ENCRYPTION_COUNT = "FILE_ENCRYPTION_COUNT";

    private static final String KEY_PHONE_CLONE_FLOW = "PHONE_CLONE_FLOW";
    private static final String KEY_ITEM_TIME_COST = "ITEM_TIME_COST";
    private static final String KEY_BACKUP_ERR_INFO = "BACKUP_ERR_INFO";
    private static final String KEY_RESTORE_ERR_INFO = "RESTORE_ERR_INFO";

    private static final String KEY_STORAGE_LEFT_AFTER_BACKUP = "STORAGE_LEFT_AFTER_BACKUP";
    private static final String KEY_IS_BREAK_RESUME = "IS_BREAK_RESUME";
    private static final String KEY_ESTIMATE_TIME = "ESTIMATE_TIME";
    private static final String KEY_CONNECT_TIME_COST = "CONNECT_TIME_COST";
    /**
     * Preference file name and keys shared by saveKey, commitLastRecord and cleanLastRecord; the
     * file holds at most one saved session at a time.
     */
    public static final String PHONE_CLONE_LAST_KEY = "phone_clone_last_key";

    public static final String PHONE_CLONE_LAST_RESULT_IS_COMMIT = "phone_clone_last_result_is_commit";

    public static final String PHONE_CLONE_LAST_RESULT_RECORD = "phone_clone_last_result_pref";

    /**
     * Connect result values that commitLastRecord derives from the saved key; kill_process is
     * reused as the connect reason when no connect code is found.
     */
    private static final String KEY_OLD_PHONE_CONNECT_FAILED_REASON = "old_phone_connect_failed_reason";
    private static final String KEY_OLD_PHONE_KEYS = "old_phone_keys";
    private static final String CONNECT_SUCCESS = "connect_success";
    private static final String CONNECT_FAILED = "connect_failed";
    private static final String CONNECT_WIFI_AP_FAILED = "connect_wifi_ap_failed";
    private static final String CONNECT_WIFI_AP_TIMEOUT = "connect_wifi_ap_timeout";
    private static final String CONNECT_SESSION_FAILED = "connect_session_failed";
    private static final String CONNECT_SESSION_TIMEOUT = "connect_session_timeout";
    private static final String CONNECT_SOCKET_FAILED = "connect_socket_failed";
    private static final String CONNECT_SOCKET_TIMEOUT = "connect_socket_timeout";

    /**
     * Failure reasons commitLastRecord assigns; kill_process is the fallback when a saved key has
     * none of the outcome codes it checks.
     */
    private static final String VALUE_OLD_PHONE_OTHER_APPLICATION_EXCEPTION = "app_exception";
    private static final String VALUE_OLD_PHONE_BACKUP_ERROR = "backup_error";
    private static final String VALUE_OLD_PHONE_USER_STOP = "user_stop";
    private static final String VALUE_OLD_PHONE_KILL_PROCESS = "kill_process";
    private static final String VALUE_OLD_PHONE_UNKNOWN = "unknown_error";


    private static final String VALUE_OLD_PHONE_WIFI_ERROR = "wifi_error";

    private static final String KEY_OLD_PHONE_ERROR_REASON = "old_phone_error_reason";
    private static final String KEY_OLD_PHONE_CONNECT_RESULT = "old_phone_connect_result";
    private static final String KEY_PHONE_CLONE_RESULT = "PHONE_CLONE_RESULT";
    private static final String VALUE_PHONE_CLONE_FAILED = "failed";
    private static final String VALUE_PHONE_CLONE_SUCCESS = "success";

    /**
     * Event id for the upload of a saved last record.
     */
    private static final String KEY_OLD_PHONE_LAST_RECORD = "phone_clone_old_phone_last_record";
    private static final String EVENT_TRANSFER_APP_DETAIL_INFO = "transfer_app_detail";

    /**
     * Per-app detail records keyed "package_docCount"; null until setUploadAppDetails receives a
     * list and set back to null by uploadAppDetails, so every per-app setter does nothing outside
     * that window.
     */
    private static Map<String, UploadAppDetail> sUploadAppDetails;
    private static final String TRANSFER_APP_DETAIL_INFO_KEY = "app_detail";
    private static final String APP_CODE = "YOUR_APP_CODE";


    /**
     * Joins key parts: the "v1_" prefix, "package_docCount" lookups, the groups of ITEM_TIME_COST
     * and the fields of the selected-size text.
     */
    private static final String VERSION_SEPERATOR = "_";
    /**
     * Joins op ids in flow strings and the columns within one time-cost group.
     */
    private static final String OP_SEPERATOR = "-";

    private static final String DEFAULT_OP_TAG = "MAIN_OPS";

    /**
     * Op ids that start() and end() record; DEFAULT_START also serves as the doc count in
     * setAppInstallResult.
     */
    private static final int DEFAULT_START = 0;
    private static final int DEFAULT_END = 1;

    /**
     * Session managers by tag; start() always stores under DEFAULT_OP_TAG and every call in this
     * class passes that tag. It is a plain HashMap.
     */
    private static final HashMap<String, OpManager> sOpManagers = new HashMap<>();
    /**
     * Codes wrapped in separators so guessCauseOfFailure matches whole op ids inside a flow
     * string; the array order is the priority when several are present.
     */
    private static final String[] POSSIBLE_BREAK_CAUSES = {
            "-" + Statistics.ACT_NEW_PHONE_USER_STOP_EXIT + "-",
            "-" + Statistics.ACT_OLD_PHONE_USER_STOP_EXIT + "-",
            "-" + Statistics.ACT_NEW_PHONE_RECV_DATA_ERR + "-",
            "-" + Statistics.ACT_OLD_PHONE_BACKUP_ERR_OCCURED + "-",
            "-" + Statistics.ACT_NEW_PHONE_FAILED_FOR_FILE_ERR + "-",
            "-" + Statistics.ACT_NEW_PHONE_FAILED_FOR_WIFI_ERR + "-"
    };
    /**
     * Substituted for every comma by replaceComma.
     */
    private static final char REPLACE_COMMA_CHAR = '_';
    private static final int MINUTE_TO_MILLISECOND = 60 * 1000;
    private static final float FLOAT_1024 = 1024.0f;

    /**
     * Prefix of both the new-phone event id and the saved old-phone key.
     */
    private static final String PHONE_CLONE_VERSION = "v1";
    private static final String NEARME_COUNT_IMAGE_NUMBER = "image_file_count";
    private static final String NEARME_COUNT_IMAGE_SIZE = "image_file_size";
    private static final String NEARME_COUNT_VIDEO_NUMBER = "video_file_count";
    private static final String NEARME_COUNT_VIDEO_SIZE = "video_file_size";

    private static final Gson sGson = new Gson();
    private static final String TAG = "StatisticsUtils";

    private static final boolean DEBUG = false;

    /**
     * Compile-time switches; both are true, so every upload path below runs, with the second one
     * gating each StatisticsHelper.uploadEvent call.
     */
    private static final boolean STATISTICS_ENABLE = true;

    private static final boolean TENCENT_STATISTICS_ENABLE = true;

    /**
     * Process-wide role flag set by asNewPhone, cleared by clearNewPhoneRoll and read only through
     * isAsNewPhone.
     */
    private static boolean sAsNewPhone = false;


    /**
     * Like the other static setters, this creates the session manager on demand, so calling it
     * before start() yields a manager whose first op is ERR_START.
     */
    public static OpManager addCountInfo(int type, int num) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.addCountInfo(type, num);
        return manager;
    }

    /**
     * Timing samples are stored even after the manager is committed, unlike ops sent through
     * addOp.
     */
    public static OpManager addInfo(TimeCost timeCost) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.add(timeCost);
        return manager;
    }

    /**
     * Ops arriving after commit are dropped, so events that come in late cannot alter a flow that
     * has already been uploaded or saved.
     */
    public static OpManager addOp(OpFlow op) {
        OpManager opManager = checkOpManager(DEFAULT_OP_TAG);
        if (!opManager.hasCommit()) {
            opManager.add(op);
        }
        return opManager;
    }

    /**
     * Converts a size text such as "12.5 MB" or a plain byte count into whole megabytes.
     */
    public static long changeSizeUnit(String sizeString) {
        // Null or blank input yields 1, not 0.
        if (isNullOrEmpty(sizeString)) {
            return 1;
        }

        String[] mSizes = {"B", "K", "M", "G"};
        long size = 1L;
        // A trailing B is cut first and no-break spaces are removed, so "12.5 MB" becomes "12.5 M"
        // and "3145728B" becomes "3145728".
        if (sizeString.endsWith(mSizes[0])) {
            int firstLen = sizeString.length() - 1;
            sizeString = sizeString.substring(0, firstLen).trim().replaceAll("\\u00A0", "");
        }
        // With no unit letter left, the text is a byte count: "3145728" parses to 3145728 and
        // divides by 1048576 to give 3; text that does not parse counts as 0.
        if (!sizeString.endsWith(mSizes[3]) && !sizeString.endsWith(mSizes[2]) && !sizeString.endsWith(mSizes[1]) &&
                !sizeString.endsWith(mSizes[0])) {
            size = (long) (parseFloat(sizeString)/(FLOAT_1024 * FLOAT_1024));
        } else {
            // subfix is the number without its unit letter; the trim before parsing drops the
            // space left in "12.5 M".
            String subfix = sizeString.substring(0, sizeString.length() - 1);

            char subchar = subfix.charAt(subfix.length() - 1);
            System.out.println(subchar);
            System.out.println((int )subchar);
            float fSize = parseFloat(subfix.trim());
            // G multiplies by 1024 and truncates, so "1.2 G" gives 1228; M rounds, so "12.5 M"
            // gives 13.
            if (sizeString.endsWith(mSizes[3])) {
                size = (long) (fSize * 1024.0f);
            }
            if (sizeString.endsWith(mSizes[2])) {
                size = Math.round(fSize);
            }
            // K divides by 1024 and truncates, but a positive value never drops to 0: "512 K"
            // gives 0.5, truncated to 0, then raised to 1.
            if (sizeString.endsWith(mSizes[1])) {
                size = (long) (fSize/1024.0f);
                if (fSize > 0 && size == 0) {
                    size = 1;
                }
            }
            // Reached only when the input ended in two B letters, since one was already cut; the
            // number is then taken as bytes.
            if (sizeString.endsWith(mSizes[0])) {
                size = (long) (fSize/(FLOAT_1024 * FLOAT_1024));
            }
        }
        return size;
    }

    /**
     * If no manager is registered, start(ERR_START) stores one under DEFAULT_OP_TAG and the lookup
     * is repeated, so the result is non-null only for that tag.
     */
    private static OpManager checkOpManager(String tagName) {
        OpManager opFlow = sOpManagers.get(tagName);
        if (opFlow == null) {
            start(ERR_START);
            opFlow = sOpManagers.get(tagName);
        }
        return opFlow;
    }

    /**
     * Removes every entry of the last-record preference file, the saved key included, so
     * commitLastRecord reports a saved record only once; apply() writes the removal in the
     * background.
     */
    private static void cleanLastRecord(Context context) {
        SharedPreferences lastRecord =
                context.getSharedPreferences(PHONE_CLONE_LAST_RESULT_RECORD, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = lastRecord.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Uploads the outcome of the session whose key saveKey last stored, then clears both the
     * preferences and the in-memory session. With no stored key it only logs.
     */
    public static void commitLastRecord(Context context) {

        SharedPreferences lastRecord =
                context.getSharedPreferences(PHONE_CLONE_LAST_RESULT_RECORD, Context.MODE_PRIVATE);
        String lastKey = lastRecord.getString(PHONE_CLONE_LAST_KEY, null);
        String randomID = lastRecord.getString("randomID", null);
        if (lastKey != null) {
            HashMap<String, String> info = new HashMap<>();
            String failedReason = null;
            // Outcome checks run in this order and the first substring match wins. Example:
            // "v1_-0-265-389-215" has no 200 but contains 215, so the result is failed with reason
            // user_stop.
            if (lastKey.contains(String.valueOf(Statistics.ACT_PHONE_CLONE_SUCCESS))) {
                failedReason = null;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_USER_STOP_EXIT))) {
                failedReason = VALUE_OLD_PHONE_USER_STOP;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_BACKUP_ERR_OCCURED))) {
                failedReason = VALUE_OLD_PHONE_BACKUP_ERROR;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_APPLICATION_EXCEPTION))) {
                failedReason = VALUE_OLD_PHONE_OTHER_APPLICATION_EXCEPTION;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_CONNECTION_CLOSE))) {
                failedReason = VALUE_OLD_PHONE_WIFI_ERROR;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_PHONE_CLONE_FAILED))) {
                failedReason = VALUE_OLD_PHONE_UNKNOWN;
            } else {
                failedReason = VALUE_OLD_PHONE_KILL_PROCESS;
            }
            if (failedReason == null) {
                info.put(KEY_PHONE_CLONE_RESULT, VALUE_PHONE_CLONE_SUCCESS);
            } else {
                info.put(KEY_PHONE_CLONE_RESULT, VALUE_PHONE_CLONE_FAILED);
                info.put(KEY_OLD_PHONE_ERROR_REASON, failedReason);
            }

            // Connect checks work the same way: 389 means success, otherwise the first of 390 to
            // 395 found names the reason, and none found gives kill_process. The example key above
            // contains 389, so its connect result is connect_success.
            String connectFailedReason = null;
            if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_CONNECT_SUCCESS))) {
                connectFailedReason = null;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_CONNECT_WIFI_AP_FAILED))) {
                connectFailedReason = CONNECT_WIFI_AP_FAILED;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_CONNECT_WIFI_AP_TIMEOUT))) {
                connectFailedReason = CONNECT_WIFI_AP_TIMEOUT;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_CONNECT_SESSION_FAILED))) {
                connectFailedReason = CONNECT_SESSION_FAILED;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_CONNECT_SESSION_TIMEOUT))) {
                connectFailedReason = CONNECT_SESSION_TIMEOUT;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_CONNECT_SOCKET_FAILED))) {
                connectFailedReason = CONNECT_SOCKET_FAILED;
            } else if (lastKey.contains(String.valueOf(Statistics.ACT_OLD_PHONE_CONNECT_SOCKET_TIMEOUT))) {
                connectFailedReason = CONNECT_SOCKET_TIMEOUT;
            } else {
                connectFailedReason = VALUE_OLD_PHONE_KILL_PROCESS;
            }

            if (connectFailedReason == null) {
                info.put(KEY_OLD_PHONE_CONNECT_RESULT, CONNECT_SUCCESS);
            } else {
                info.put(KEY_OLD_PHONE_CONNECT_RESULT, CONNECT_FAILED);
                info.put(KEY_OLD_PHONE_CONNECT_FAILED_REASON, connectFailedReason);
            }

            // The raw key and the saved random id travel with the result; the duration is always
            // 0.
            info.put(KEY_OLD_PHONE_KEYS, lastKey);
            info.put("randomID", randomID);
            info.put(TAG_DURATION, String.valueOf(0));

            // checkOpManager creates a session if none exists, so this may register an ERR_START
            // manager just to read its extra info.
            OpManager manager = checkOpManager(DEFAULT_OP_TAG);
            ConcurrentHashMap<String, String> extInfo = manager.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                Iterator<Map.Entry<String, String>> entries =  extInfo.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    if (!isNullOrEmpty(entry.getValue())) {
                        info.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The event id is the fixed last-record name, not a key derived from the ops as in
            // onEvent.
            if (STATISTICS_ENABLE) {
                Logger.d(TAG, "commitLastRecord:" + new Gson().toJson(info));
                if (TENCENT_STATISTICS_ENABLE) {
                    StatisticsHelper.uploadEvent(context, TAG_KVEVENT,
                            KEY_OLD_PHONE_LAST_RECORD, info);
                }
            }
            // Clearing the manager also empties sOpManagers, and removing the preferences means a
            // second call finds no key and only logs.
            manager.clear();
            cleanLastRecord(context);
        } else {
            Logger.info(TAG, "commitLastRecord: no last record");
        }

    }

    /**
     * Uploads image and video counts and sizes as one KV event, with the duration fixed at 0; it
     * does not touch the session manager.
     */
    public static void countMediaFile(Context context, long imageCount,
                                      long videoCount, long imageSum,
                                      long videoSum) {
        HashMap<String, String> info = new HashMap<>();

        info.put(NEARME_COUNT_IMAGE_NUMBER, String.valueOf(imageCount));
        info.put(NEARME_COUNT_IMAGE_SIZE, String.valueOf(imageSum));
        info.put(NEARME_COUNT_VIDEO_NUMBER, String.valueOf(videoCount));
        info.put(NEARME_COUNT_VIDEO_SIZE, String.valueOf(videoSum));
        info.put(TAG_DURATION, String.valueOf(0));
        StatisticsHelper.uploadEvent(context, TAG_KVEVENT,
                NEARME_COUNT_MEDIA_FILE_EVENT, info);
    }


    /**
     * Closes the session with DEFAULT_END.
     */
    public static OpManager end() {
        return end(DEFAULT_END);
    }


    /**
     * Appends the closing op through add, which skips addOp's commit check, then decides whether
     * to upload.
     */
    private static OpManager endOps(String tagName, int value) {
        OpManager manager = checkOpManager(tagName);
        manager.add(new OpFlow(value));
        // A list of exactly two ops that starts with DEFAULT_START or ERR_START is just a start
        // plus an end, such as [0, 1]; it is marked committed so no empty session is uploaded.
        // Such a manager is not cleared and stays registered.
        if (manager.getList().size() == 2) {
            OpFlow start = manager.getList().get(0);
            if (start.getOpId() == DEFAULT_START || start.getOpId() == ERR_START) {
                manager.setCommit(true);
            }
        }

        // Any other uncommitted session, such as [0, 201, 1], is uploaded once, frozen and
        // cleared, which removes it from sOpManagers; an already committed session is returned as
        // it is.
        if (!manager.hasCommit()) {
            onEvent(BackupRestoreApplication.getGlobalContext(), manager);
            manager.setCommit(true);
            manager.clear();
        }

        return manager;
    }

    /**
     * Looks up by "package_docCount", so "pkg" with doc count 0 gives "pkg_0"; returns null when
     * the map is unset, the name is null or the key is absent.
     */
    private static UploadAppDetail findUploadAppDetail(String packageName, int docCount) {
        UploadAppDetail uploadAppDetail = null;
        if (sUploadAppDetails != null && packageName != null &&
                sUploadAppDetails.containsKey(packageName + VERSION_SEPERATOR + docCount)) {
            uploadAppDetail = sUploadAppDetails.get(packageName + VERSION_SEPERATOR + docCount);
        }
        return uploadAppDetail;
    }

    /**
     * Returns the first op with the given id, or null for a null or empty list or when nothing
     * matches.
     */
    private static OpFlow getById(ArrayList<OpFlow> opList, int opId) {

        if (opList == null || opList.isEmpty()) {
            return null;
        }

        OpFlow op = null;

        synchronized (StatisticsUtils.class) {
            for (OpFlow opFlow : opList) {
                if (opFlow != null && opFlow.getOpId() == opId) {
                    op = opFlow;
                    break;
                }
            }
        }
        return op;
    }

    /**
     * A type with no recorded count reads as 0.
     */
    private static int getCountOfType(ConcurrentHashMap<Integer, Integer> typeMap, int key) {
        Integer count = typeMap.get(key);
        return count == null ? 0 : count;
    }

    /**
     * Builds the failure part of the new-phone event id from key ops only, appending 212, 215 and
     * 300 in that fixed order when their text appears. Example: key ops 212 and 300 give
     * "212-300"; only 215 gives "215-" with its separator kept; none of them gives "".
     */
    private static String getFailOpFlows(ArrayList<OpFlow> opList) {
        if (opList == null || opList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String opFlows = getOpFlows(opList, true);
        if (opFlows.contains(String.valueOf(Statistics.ACT_NEW_PHONE_USER_STOP_EXIT))) {
            sb.append(Statistics.ACT_NEW_PHONE_USER_STOP_EXIT).append(OP_SEPERATOR);
        }

        if (opFlows.contains(String.valueOf(Statistics.ACT_OLD_PHONE_USER_STOP_EXIT))) {
            sb.append(Statistics.ACT_OLD_PHONE_USER_STOP_EXIT).append(OP_SEPERATOR);
        }

        if (opFlows.contains(String.valueOf(Statistics.ACT_PHONE_CLONE_FAILED))) {
            sb.append(Statistics.ACT_PHONE_CLONE_FAILED);
        }

        return sb.toString();

    }

    /**
     * Joins op ids with "-", optionally only key ops, and adds op 262's content in brackets.
     * Example: ops 0, 201, 262 with content "x", then 1, give "0-201-262[x]-1" after the trailing
     * separator is removed.
     */
    private static String getOpFlows(ArrayList<OpFlow> opList, boolean onlyKeyOp) {
        if (opList == null || opList.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        synchronized (StatisticsUtils.class) {
            for (OpFlow opFlow : opList) {
                if (opFlow == null) {
                    continue;
                }
                if (onlyKeyOp) {
                    if (opFlow.isKeyOp()) {
                        sb.append(opFlow.getOpId());
                        if (opFlow.getOpId() == Statistics.ACT_NEW_PHONE_END_RESTORE_TYPE) {
                            sb.append("[" + opFlow.getContent() + "]");
                        }
                        sb.append(OP_SEPERATOR);
                    }

                } else {
                    sb.append(opFlow.getOpId());
                    if (opFlow.getOpId() == Statistics.ACT_NEW_PHONE_END_RESTORE_TYPE) {
                        sb.append("[" + opFlow.getContent() + "]");
                    }
                    sb.append(OP_SEPERATOR);
                }

            }
        }

        if (sb.toString().endsWith(OP_SEPERATOR)) {
            sb.deleteCharAt(sb.length() - 1);
        }


        return sb.toString();
    }

    /**
     * Groups timing samples by data type into one TransferDataInfo each; a later sample for the
     * same type and phase overwrites the earlier one, and a phase with no sample stays 0.
     */
    private static String getProcessTimeInfo(ArrayList<TimeCost> costList) {
        HashMap<String, TransferDataInfo> map = new HashMap<>();
        if (costList != null && !costList.isEmpty()) {
            synchronized (StatisticsUtils.class) {
                for (TimeCost timeCost : costList) {
                    if (timeCost == null) {
                        continue;
                    }
                    int op = timeCost.getOp();
                    if (op != Statistics.INFO_OLD_PHONE_BACKUP_ITEM_TIME_COST &&
                            op != Statistics.INFO_OLD_PHONE_TRANSFER_ITEM_TIME_COST &&
                            op != Statistics.INFO_NEW_PHONE_RESTORE_ITEM_TIME_COST) {
                        continue;
                    }

                    String type = timeCost.getType();

                    TransferDataInfo dataInfo = map.get(type);

                    if (dataInfo == null) {
                        dataInfo = new TransferDataInfo();
                        dataInfo.setType(type);
                        map.put(type, dataInfo);
                    }

                    if (op == Statistics.INFO_OLD_PHONE_BACKUP_ITEM_TIME_COST) {
                        dataInfo.setBackupTime(timeCost.getCost());
                    } else if (op == Statistics.INFO_OLD_PHONE_TRANSFER_ITEM_TIME_COST) {
                        dataInfo.setTransferTime(timeCost.getCost());
                    } else if (op == Statistics.INFO_NEW_PHONE_RESTORE_ITEM_TIME_COST) {
                        dataInfo.setRestoreTime(timeCost.getCost());
                    }
                }
            }
        }
        // Each type becomes "type-Bms-Tms-Rms", and groups are joined by "_" with the last one
        // removed: a type with only a backup cost of 1200 gives "type-1200ms-0ms-0ms". Group order
        // follows HashMap iteration and is not fixed; with no samples the result is "".
        String info = "";

        if (!map.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Collection<TransferDataInfo> infos = map.values();
            for (TransferDataInfo timeInfo : infos) {
                sb.append(timeInfo.getType());
                sb.append(OP_SEPERATOR);
                sb.append(timeInfo.getBackupTime());
                sb.append("ms");
                sb.append(OP_SEPERATOR);
                sb.append(timeInfo.getTransferTime());
                sb.append("ms");
                sb.append(OP_SEPERATOR);
                sb.append(timeInfo.getRestoreTime());
                sb.append("ms");
                sb.append(VERSION_SEPERATOR);
            }
            sb.delete(sb.length() - 1, sb.length());
            info = sb.toString();
        }

        return info;
    }

    /**
     * Reading this also creates the session if none exists, in which case the start time is 0.
     */
    public static long getTransferStartTime() {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        return manager.getTransferStartTime();
    }

    /**
     * Scans a flow string for the codes in POSSIBLE_BREAK_CAUSES and returns the first one found
     * without its separators, or "" if none. A code needs a separator on both sides, so
     * "0-201-212-1" gives "212", but a code that is the first or last op is not matched.
     */
    private static String guessCauseOfFailure(String key) {
        if (key == null) {
            return "";
        }

        String cause = "";
        for (int i = 0, len = POSSIBLE_BREAK_CAUSES.length; i < len; i++) {
            String possibleCause = POSSIBLE_BREAK_CAUSES[i];
            if (key.contains(possibleCause)) {
                cause = possibleCause.substring(1, possibleCause.length()-1);
                break;
            }
        }

        return cause;
    }

    /**
     * True when any op is ACT_OLD_PHONE_BREAK_RESUME_SELECTED (250); uploaded as IS_BREAK_RESUME.
     */
    private static boolean isBreakResumeMelsaRen(ArrayList<OpFlow> opList) {
        if (opList == null || opList.isEmpty()) {
            return false;
        }

        boolean answer = false;

        synchronized (StatisticsUtils.class) {
            for (OpFlow opFlow : opList) {
                if (opFlow != null && opFlow.getOpId() == Statistics.ACT_OLD_PHONE_BREAK_RESUME_SELECTED) {
                    answer = true;
                    break;
                }
            }
        }

        return answer;
    }

    /**
     * Event id for onEvent: "v1_200" on success, otherwise "v1_" plus getFailOpFlows, such as
     * "v1_212-300", or "v1_300" when the op list is empty. If no listed code appears among the key
     * ops the id is just "v1_".
     */
    private static String newPhoneBuildKey(OpManager manager) {
        StringBuilder sb = new StringBuilder(PHONE_CLONE_VERSION);

        sb.append(VERSION_SEPERATOR);

        if (manager.isSuccess()) {
            sb.append(Statistics.ACT_PHONE_CLONE_SUCCESS);
        } else {
            ArrayList<OpFlow> opList = manager.getList();
            if (!opList.isEmpty()) {
                sb.append(getFailOpFlows(opList));
            } else {
                sb.append(Statistics.ACT_PHONE_CLONE_FAILED);
            }

        }

        return sb.toString();
    }

    /**
     * Records every op, each preceded by "-": ops 0, 265, 389 give "v1_-0-265-389".
     * commitLastRecord later classifies this text by substring, so every op id recorded here can
     * take part in that match.
     */
    private static String oldPhoneBuildKey(OpManager manager) {
        StringBuilder sb = new StringBuilder(PHONE_CLONE_VERSION);

        sb.append(VERSION_SEPERATOR);

        ArrayList<OpFlow> opList = manager.getList();

        synchronized (StatisticsUtils.class) {
            if (opList.size() > 0) {
                for (OpFlow opFlow : opList) {
                    if (opFlow != null) {
                        sb.append(OP_SEPERATOR).append(opFlow.getOpId());
                    }

                }
            }
        }

        return sb.toString();
    }


    /**
     * Converts the session with toMap, names the event with newPhoneBuildKey and uploads it under
     * the KV tag. A failed session is also uploaded under APP_CODE with the same id and the same
     * map, which by then includes the duration entry.
     */
    private static void onEvent(Context context, OpManager opManager) {
        if (opManager != null) {
            HashMap<String, String> info = toMap(opManager);
            String flowTag = newPhoneBuildKey(opManager);
            if (STATISTICS_ENABLE) {
                Logger.info(TAG, "STATISTICS_ENABLE upload Statistics info: [" + flowTag + "]");
                Logger.verbose(TAG, "STATISTICS_ENABLE upload " +
                                "randomID" + ":" + info.get("randomID") +
                                "," + KEY_PHONE_CLONE_FLOW + ":" + info.get(KEY_PHONE_CLONE_FLOW));
                info.put(TAG_DURATION, String.valueOf(0));
                if (TENCENT_STATISTICS_ENABLE) {
                    StatisticsHelper.uploadEvent(context, TAG_KVEVENT, flowTag, info);
                }
            }
            if (!opManager.isSuccess() && TENCENT_STATISTICS_ENABLE) {
                StatisticsHelper.uploadEvent(context, APP_CODE, flowTag, info);
            }

        }
    }

    /**
     * Returns 0 for text that is not a float, so unreadable size text counts as zero megabytes.
     */
    private static float parseFloat(String str) {

        Float val = 0f;
        try {
            val = Float.parseFloat(str);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * Returns -1 for text that is not a long; toMap keeps only positive results, so a failed parse
     * is dropped.
     */
    private static long parseLong(String str) {
        Long val = -1L;
        try {
            val = Long.parseLong(str);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * The session's map is a ConcurrentHashMap, which rejects null keys and values with a
     * NullPointerException.
     */
    public static OpManager putExtInfo(String key, String value) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.putExtInfo(key, value);
        return manager;
    }

    /**
     * Stores the key with apply(), which returns before the write reaches disk.
     */
    public static void saveKey(Context context) {
        saveKey(context, false);
    }

    /**
     * Like the other per-app setters, this is silently ignored when no detail matches the package
     * and doc count.
     */
    public static void setAppAndroidDataFailSetPermPaths(String packageName, int docCount, List<String> list) {
        UploadAppDetail uploadAppDetail = findUploadAppDetail(packageName, docCount);
        if (uploadAppDetail != null) {
            uploadAppDetail.setFailSetPermPaths(list);
        }
    }

    public static void setAppDataRestoreTimeCost(String packageName, int docCount, int costInSec) {
        UploadAppDetail uploadAppDetail = findUploadAppDetail(packageName, docCount);
        if (uploadAppDetail != null) {
            uploadAppDetail.setRestoreDataCostTime(costInSec);
        }
    }

    /**
     * Writes the digit for stepState at the given stage index; adding 48 turns 0 to 9 into the
     * characters "0" to "9", so APP_INSTALLED_FAIL (3) at INDEX_STEP_INSTALL sets position 0 to
     * "3". States above 9 would not be digits, and setCharAt throws if the index is outside the
     * stage text.
     */
    private static void setAppDetailStep(String packageName, int docCount, int index, int stepState) {
        UploadAppDetail uploadAppDetail = findUploadAppDetail(packageName, docCount);
        if (uploadAppDetail != null) {
            StringBuilder sb = uploadAppDetail.getStage();
            // The stage string keeps one digit character per step
            sb.setCharAt(index, (char) (stepState + 48));
        }
    }

    /**
     * Only result types 0 and 1 are recorded, as install success on the doc-count-0 detail with
     * the time cost divided by 1000 (2500 gives 2); every other result leaves the detail
     * unchanged.
     */
    public static void setAppInstallResult(ApkInstallerCompat.InstallResult result) {
        int res = result.resultType;
        if (res == 0 || res == 1) {
            setAppInstallStatus(result.pkgName, DEFAULT_START, APP_INSTALLED_SUCCESS);
            UploadAppDetail uploadAppDetail = findUploadAppDetail(result.pkgName, DEFAULT_START);
            if (uploadAppDetail != null) {
                uploadAppDetail.setInstallTimeCostSec((int) (result.timeCost / 1000));
            }
        }
    }

    public static void setAppVersionName(String packageName, int docCount, String name) {
        UploadAppDetail uploadAppDetail = findUploadAppDetail(packageName, docCount);
        if (uploadAppDetail != null) {
            uploadAppDetail.setVersionName(name);
        }
    }

    /**
     * This and the following static setters share one pattern: fetch or lazily create the session
     * manager, set one field, and return the live manager so calls can be chained.
     */
    public static OpManager setChannel(String channel) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setChannel(channel);
        return manager;
    }

    public static OpManager setConnectTimeCost(long costTime) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setConnectTimeCost(costTime);
        return manager;
    }

    public static OpManager setEstimateTime(long time) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setEstimateTime(time);
        return manager;
    }

    public static OpManager setNewPhoneInfo(String brand) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setNewPhoneInfo(brand);
        return manager;
    }

    /**
     * Takes a tag, but the only manager that checkOpManager can create lives under DEFAULT_OP_TAG.
     */
    private static OpManager setOldPhoneInfo(String tagName, String brand) {
        OpManager manager = checkOpManager(tagName);
        manager.setOldPhoneInfo(brand);
        return manager;
    }

    public static OpManager setRole(int role) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setRole(role);
        return manager;
    }

    public static OpManager setSelectedDataInfo(String dataInfo) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setSelectedDataInfo(dataInfo);
        return manager;
    }

    public static OpManager setSuccess(boolean isSuccess) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setSuccess(isSuccess);
        return manager;
    }

    public static OpManager setTotalBackupTime(String totalBackupTime) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setTotalBackupTime(totalBackupTime);
        return manager;
    }

    public static OpManager setTotalSelectedSize(String sizeInfo) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setTotalSelectedSize(sizeInfo);
        return manager;
    }

    public static OpManager setTransferData(TransferData transferData) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setTransferData(transferData);
        return manager;
    }

    public static OpManager setTransferRestoreTimeSecs(long totalCost) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setTransferRestoreTimeSecs(totalCost);
        return manager;
    }

    public static OpManager setTransferSpeedBytesPerSec(long transferSpeedBytesPerSec) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setTransferSpeedBytesPerSec(transferSpeedBytesPerSec);
        return manager;
    }

    public static OpManager setTransferStartTime(long time) {
        OpManager manager = checkOpManager(DEFAULT_OP_TAG);
        manager.setTransferStartTime(time);
        return manager;
    }

    /**
     * Replaces the whole detail map; a null list sets it to null. Details with equal keys
     * overwrite one another, keeping the last in list order.
     */
    public static void setUploadAppDetails(List<AppSizeBean> appSizeList) {
        if (appSizeList != null) {
            sUploadAppDetails = new ConcurrentHashMap<>();
            for (AppSizeBean appSize : appSizeList) {
                UploadAppDetail uploadAppSize = new UploadAppDetail(appSize);
                sUploadAppDetails.put(uploadAppSize.getKey(), uploadAppSize);
            }
        } else {
            sUploadAppDetails = null;
        }
    }

    /**
     * Starts a new session whose first op is DEFAULT_START, replacing any registered manager.
     */
    public static OpManager start() {
        Logger.verbose(TAG, "start");
        return start(DEFAULT_START);
    }

    /**
     * Marks the session committed so addOp ignores later ops; collected counts, timings and extra
     * info are kept.
     */
    private static void stopAddInfo(String tagName, int status) {
        OpManager manager = checkOpManager(tagName);
        manager.setCommit(true);
    }

    /**
     * The order is required: freeze the ops, write the key with a blocking commit, then have
     * commitLastRecord read it back, upload it and clear both stores.
     */
    public static void stopAndCommit(Context context) {
        stopAddInfo(DEFAULT_OP_TAG, DEFAULT_END);
        saveKeyImmediately(context);
        commitLastRecord(context);
    }


    /**
     * Flattens the session into the string map that onEvent uploads; comma-bearing text goes
     * through replaceComma, sizes through changeSizeUnit and op lists through the flow helpers.
     */
    private static HashMap<String, String> toMap(OpManager opManager) {
        HashMap<String, String> info = new HashMap<>();

        // The paired device's Version fills the OLD_PHONE_* keys and the local one fills
        // NEW_PHONE_*; each block is skipped when its Version is null.
        Version oldPhoneVersion = VersionUtils.getPairedVersion();
        if (oldPhoneVersion != null) {
            String oldModel = oldPhoneVersion.getModel();
            String oldSdk = oldPhoneVersion.getAndroidVersion();
            String oldOS = oldPhoneVersion.getOsVersion();
            String oldVersionName = oldPhoneVersion.getAppVersionName();
            int oldVersionCode = oldPhoneVersion.getAppVersionCode();
            int oldTransVersion = oldPhoneVersion.getTransferVersion();
            int oldBatteryLevel = oldPhoneVersion.getBatteryLevel();
            long oldPhoneAvailableSize = oldPhoneVersion.getAvailableSize();
            boolean oldIsOversea = oldPhoneVersion.isOversea();
            ArrayList<String> oldPluginList = oldPhoneVersion.getPluginList();

            info.put(KEY_OLD_PHONE_MODEL, replaceComma(oldModel));
            info.put(KEY_OLD_PHONE_ANDROID_VERSION, replaceComma(oldSdk));
            info.put(KEY_OLD_PHONE_OS_VERSION, replaceComma(oldOS));
            info.put(KEY_OLD_PHONE_APP_VERSION, replaceComma(oldVersionName));
            info.put(KEY_OLD_PHONE_APP_VERSION_CODE, oldVersionCode + "");
            info.put(KEY_OLD_PHONE_TRANSFER_VERSION, oldTransVersion + "");
            info.put(KEY_OLD_PHONE_BATTERY_LEVEL, oldBatteryLevel + "");
            // Appending "B" makes changeSizeUnit read the byte count and return whole megabytes:
            // 5368709120 becomes "5368709120B" and then 5120.
            info.put(KEY_OLD_PHONE_AVAILABLE_SIZE, changeSizeUnit(oldPhoneAvailableSize + "B") + "");
            info.put(KEY_OLD_PHONE_IS_OVERSEA, oldIsOversea + "");
            if (oldPluginList != null) {
                // Arrays.toString produces text such as "[a, b]", and this value is not passed
                // through replaceComma.
                String listInfo = Arrays.toString(oldPluginList.toArray());
                info.put(KEY_OLD_PHONE_SUPPORT_PLUGIN, listInfo);
            }
        }
        Version newPhoneVersion = VersionUtils.getLocalVersion();
        if (newPhoneVersion != null) {
            String newModel = newPhoneVersion.getModel();
            String newSdk = newPhoneVersion.getAndroidVersion();
            String newOS = newPhoneVersion.getOsVersion();
            String newVersionName = newPhoneVersion.getAppVersionName();
            int newVersionCode = newPhoneVersion.getAppVersionCode();
            int newTransVersion = newPhoneVersion.getTransferVersion();
            int newBatteryLevel = newPhoneVersion.getBatteryLevel();
            long newPhoneAvailableSize = newPhoneVersion.getAvailableSize();
            boolean newIsOversea = newPhoneVersion.isOversea();

            info.put(KEY_NEW_PHONE_MODEL, replaceComma(newModel));
            info.put(KEY_NEW_PHONE_ANDROID_VERSION, replaceComma(newSdk));
            info.put(KEY_NEW_PHONE_OS_VERSION, replaceComma(newOS));
            info.put(KEY_NEW_PHONE_APP_VERSION, replaceComma(newVersionName));
            info.put(KEY_NEW_PHONE_APP_VERSION_CODE, newVersionCode + "");
            info.put(KEY_NEW_PHONE_TRANSFER_VERSION, newTransVersion + "");
            info.put(KEY_NEW_PHONE_BATTERY_LEVEL, newBatteryLevel + "");
            info.put(KEY_NEW_PHONE_AVAILABLE_SIZE, changeSizeUnit(newPhoneAvailableSize + "B") + "");
            info.put(KEY_NEW_PHONE_IS_OVERSEA, newIsOversea + "");
        }


        String channel = opManager.getChannel();
        // replaceComma passes null through, so an unset channel is stored as a null value.
        info.put(KEY_CHANNEL, replaceComma(channel));

        long totalTimeCost = opManager.getTransferRestoreTimeSecs();


        // Three time fields: seconds with an "s" suffix ("95s"), the bare seconds ("95"), and the
        // backup time text as set, which may be null.
        info.put(KEY_TOTAL_TIME_COST, replaceComma(String.valueOf(totalTimeCost) + "s"));
        info.put(KEY_NEW_TOTAL_TIME_COST, totalTimeCost + "");
        info.put(KEY_OLD_TOTAL_TIME_COST, opManager.getTotalBackupTime());
        long transferBytesPerSec = opManager.getTransferSpeedBytesPerSec();

        // The average speed is stored twice: as formatted text with "/s", and parsed back through
        // changeSizeUnit into whole megabytes with "MB/s" appended.
        String transferSpeed = SizeFormatter.formatSize(BackupRestoreApplication.getGlobalContext(), transferBytesPerSec) + "/s";
        Logger.verbose(TAG, "toMap, KEY_NEW_TOTAL_TIME_COST " + totalTimeCost +
                ", KEY_OLD_TOTAL_TIME_COST " + opManager.getTotalBackupTime() +
                ", KEY_TOTAL_TIME_COST " + replaceComma(String.valueOf(totalTimeCost)) +
                ", KEY_AVG_TRANSFER_SPEED " + transferSpeed);

        info.put(KEY_AVG_TRANSFER_SPEED, replaceComma(transferSpeed));
        info.put(KEY_NEW_AVG_TRANSFER_SPEED,
                changeSizeUnit(SizeFormatter.formatSize(BackupRestoreApplication.getGlobalContext(), transferBytesPerSec)) + "MB/s");

        String transferDataInfo = opManager.getSelectedDataInfo();
        // An unset or empty selection is stored as "" rather than null.
        if (!TextUtils.isEmpty(transferDataInfo)) {
            info.put(KEY_DATA_TRANSFERRED, replaceComma(transferDataInfo));
        } else {
            info.put(KEY_DATA_TRANSFERRED, "");
        }

        if (opManager.isSuccess()) {
            info.put(KEY_PHONE_CLONE_RESULT, VALUE_PHONE_CLONE_SUCCESS);
        } else {
            info.put(KEY_PHONE_CLONE_RESULT, VALUE_PHONE_CLONE_FAILED);
        }

        // The full flow, with every op and not only key ops, is uploaded and reused below for the
        // failure cause.
        String opFlows = getOpFlows(opManager.getList(), false);
        info.put(KEY_PHONE_CLONE_FLOW, replaceComma(opFlows));

        String transferDataTimeCost = getProcessTimeInfo(opManager.getTimeCostList());
        info.put(KEY_ITEM_TIME_COST, replaceComma(transferDataTimeCost));

        // Break-resume is detected from the recorded op list, not from any flag on the manager.
        boolean isBreakResume = isBreakResumeMelsaRen(opManager.getList());
        info.put(KEY_IS_BREAK_RESUME, isBreakResume + "");

        info.put(KEY_ESTIMATE_TIME, opManager.getEstimateTime() + "");

        info.put(KEY_CONNECT_TIME_COST, opManager.getConnectTimeCost() + "");

        // The size text needs at least seven "_"-separated fields; fewer throw
        // IndexOutOfBoundsException, which is caught and leaves the entry out. Field 2 gets "B"
        // appended and is read as bytes, while the others carry their own units: "1.2 GB" gives
        // 1228 and "52428800" gives 50.
        String totalSizeInfo = opManager.mTotalSelectedSize;
        if (totalSizeInfo != null && totalSizeInfo.length() > 0) {
            String[] totalSizes = totalSizeInfo.split(VERSION_SEPERATOR);
            Logger.verbose(TAG, "totalSelectedSize: " + totalSizeInfo);
            try {
                long totalAll = changeSizeUnit(totalSizes[0]);
                long totalApp = changeSizeUnit(totalSizes[1]);
                long maxApp = changeSizeUnit(totalSizes[2] + "B");
                long totalPic = changeSizeUnit(totalSizes[3]);
                long totalVideo = changeSizeUnit(totalSizes[4]);
                long totalAudio = changeSizeUnit(totalSizes[5]);
                long totalDoc = changeSizeUnit(totalSizes[6]);

                StringBuilder sb = new StringBuilder();
                sb.append(KEY_TOTAL_ALL_DATA_SIZE).append("(").append(totalAll).append("), ")
                  .append(KEY_TOTAL_APP_DATA_SIZE).append("(").append(totalApp).append("), ")
                  .append(KEY_MAX_APP_SIZE).append("(").append(maxApp).append("), ")
                  .append(KEY_TOTAL_PICTURE_DATA_SIZE).append("(").append(totalPic).append("), ")
                  .append(KEY_TOTAL_VIDEO_DATA_SIZE).append("(").append(totalVideo).append("), ")
                  .append(KEY_TOTAL_AUDIO_DATA_SIZE).append("(").append(totalAudio).append("), ")
                  .append(KEY_TOTAL_DOCUMENT_DATA_SIZE).append("(").append(totalDoc).append(") ");
                info.put(KEY_TRANSFER_DATA_SIZE_UNIT_M, sb.toString());
            } catch (IndexOutOfBoundsException e) {
                Logger.w(TAG, "toMap IndexOutOfBoundsException :" + e.getMessage());
            }

        }


        // Type codes with no entry count as 0, and the whole TRANSFER_COUNT entry is left out when
        // no counts were added.
        ConcurrentHashMap<Integer, Integer> countInfoMap = opManager.mCountInfoMap;
        if (countInfoMap != null && countInfoMap.size() != 0) {

            int contacts = getCountOfType(countInfoMap, 1);
            int sms = getCountOfType(countInfoMap, 2);
            int mms = getCountOfType(countInfoMap, 4);
            int calendar = getCountOfType(countInfoMap, 8);
            int app = getCountOfType(countInfoMap, 16);
            int calllog = getCountOfType(countInfoMap, 272);
            int picture = getCountOfType(countInfoMap, 32);
            int video = getCountOfType(countInfoMap, 96);
            int audio = getCountOfType(countInfoMap, 64);
            int document = getCountOfType(countInfoMap, 128);
            int encryption = getCountOfType(countInfoMap, 900);


            StringBuilder sb = new StringBuilder();
            sb.append(KEY_CONTACTS_COUNT).append("(").append(contacts).append("), ")
                    .append(KEY_SMS_COUNT).append("(").append(sms).append("), ")
                    .append(KEY_MMS_COUNT).append("(").append(mms).append("), ")
                    .append(KEY_CALENDAR_COUNT).append("(").append(calendar).append("), ")
                    .append(KEY_APP_COUNT).append("(").append(app).append("), ")
                    .append(KEY_CALLLOG_COUNT).append("(").append(calllog).append("), ")
                    .append(KEY_PICTURE_COUNT).append("(").append(picture).append("), ")
                    .append(KEY_VIDEO_COUNT).append("(").append(video).append("), ")
                    .append(KEY_AUDIO_COUNT).append("(").append(audio).append("), ")
                    .append(KEY_DOCUMENT_COUNT).append("(").append(document).append("), ")
                    .append(KEY_FILE_ENCRYPTION_COUNT).append("(").append(encryption).append(")");
            info.put(KEY_TRANSFER_COUNT, sb.toString());
        }

        // The failure cause comes from the full flow string built above, so only codes that sit
        // between two other ops are found.
        if (!opManager.isSuccess()) {
            info.put(KEY_CAUSE_OF_FAILURE, guessCauseOfFailure(opFlows));
        }

        // Backup error content is read as "size-rest": a positive number before the first "-"
        // becomes STORAGE_LEFT_AFTER_BACKUP, so "1024-..." gives 1024. index > 0 requires a
        // non-empty prefix, and a failed parse gives -1 and is dropped; the whole content still
        // goes into BACKUP_ERR_INFO.
        OpFlow backupErr = getById(opManager.getList(), Statistics.ACT_OLD_PHONE_BACKUP_ERR_OCCURED);
        if (backupErr != null) {
            String errContent = backupErr.getContent();
            if (!isNullOrEmpty(errContent)) {
                int index = errContent.indexOf(OP_SEPERATOR);
                if (index > 0) {
                    String mLastLeftSize = errContent.substring(0, index);
                    long leftSize = parseLong(mLastLeftSize);
                    if (leftSize > 0) {
                        info.put(KEY_STORAGE_LEFT_AFTER_BACKUP, leftSize + "");
                    }
                }
                info.put(KEY_BACKUP_ERR_INFO, replaceComma(errContent));

            }
        }

        // Only the first restore error op is reported, through getById.
        OpFlow restoreErr = getById(opManager.getList(), Statistics.ACT_NEW_PHONE_RESTORE_ERR_OCCURED);
        if (restoreErr != null) {
            String errContent = restoreErr.getContent();
            if (!isNullOrEmpty(errContent)) {
                info.put(KEY_RESTORE_ERR_INFO, replaceComma(errContent));
            }
        }

        // Extra info is merged after every computed key, so a pair with a matching key replaces
        // the computed value.
        ConcurrentHashMap<String, String> extInfo = opManager.getExtInfo();
        if (extInfo != null && !extInfo.isEmpty()) {
            Iterator<Map.Entry<String, String>> entries =  extInfo.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                if (!isNullOrEmpty(entry.getValue())) {
                    info.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // The random id is set last, so an extra-info pair named randomID cannot override it.
        info.put("randomID", StatisticsHelper.getRandomId());

        return info;
    }

    /**
     * Copies measured sizes onto details already in the map, matched by the AppSizeBean key;
     * entries with a null package name or no match are skipped, and nothing happens when either
     * collection is null.
     */
    public static void updateRealAppSizeList(List<AppSizeBean> realAppSizeList) {
        if (sUploadAppDetails != null && realAppSizeList != null) {
            for (AppSizeBean appSize : realAppSizeList) {
                if (appSize.getPackageName() != null && sUploadAppDetails.containsKey(appSize.getKey())) {
                    UploadAppDetail uploadAppDetail = sUploadAppDetails.get(appSize.getKey());
                    if (uploadAppDetail != null) {
                        uploadAppDetail.setDataDataSize(appSize.getDataDataSize());
                        uploadAppDetail.setAndroidDataSize(appSize.getAndroidDataSize());
                        uploadAppDetail.setSdcardExtendDataSize(appSize.getSdcardExtendDataSize());
                    }
                }
            }
        }
    }

    /**
     * Replaces each package name with the SecureUtils.encrypt result in place, then serializes all
     * details as JSON under app_detail and uploads them. The map is set to null afterwards in
     * every case, so later per-app setters find nothing and a second call uploads nothing.
     */
    public static void uploadAppDetails() {
        if (sUploadAppDetails != null && sUploadAppDetails.size() > 0) {
            Collection<UploadAppDetail> detailCollection = sUploadAppDetails.values();
            for (UploadAppDetail uploadAppDetail : detailCollection) {
                String original = uploadAppDetail.getPackageName();
                String encrypted = SecureUtils.encrypt(original);
                uploadAppDetail.setPackageName(encrypted);
            }

            HashMap<String, String> info = new HashMap<>();
            info.put(TRANSFER_APP_DETAIL_INFO_KEY, JsonUtils.toJson(sUploadAppDetails.values()));
            if (TENCENT_STATISTICS_ENABLE) {
                StatisticsHelper.uploadEvent(BackupRestoreApplication.getGlobalContext(),
                        APP_CODE, EVENT_TRANSFER_APP_DETAIL_INFO, info);
            }
        }
        sUploadAppDetails = null;
    }

    /**
     * Forwards a caller-built map as an APP_CODE event under the given id; a null map is ignored.
     */
    public static void uploadInfoMap(String eventId, Map<String, String> info) {
        if (info != null) {
            if (TENCENT_STATISTICS_ENABLE) {
                StatisticsHelper.uploadEvent(BackupRestoreApplication.getGlobalContext(), APP_CODE, eventId, info);
            }
        }
    }
    /**
     * Any value can close the session; end() passes DEFAULT_END and errorEnd() passes ERR_END.
     */
    public static OpManager end(int value) {
        return endOps(DEFAULT_OP_TAG, value);
    }

    /**
     * Writes the old-phone key of the current session along with an uncommitted flag, the random
     * id and the paired device's IMEI, which is null when no device is paired. syncCommit picks
     * commit(), which writes to disk before returning, over apply(), which writes in the
     * background.
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveKey(Context context, boolean syncCommit) {

        SharedPreferences lastRecord =
                context.getSharedPreferences(PHONE_CLONE_LAST_RESULT_RECORD, Context.MODE_PRIVATE);
        OpManager opManager = checkOpManager(DEFAULT_OP_TAG);
        SharedPreferences.Editor editor = lastRecord.edit();
        String currentKey = oldPhoneBuildKey(opManager);
        Logger.print(TAG, "saveKey", currentKey);
        editor.putString(PHONE_CLONE_LAST_KEY, currentKey);
        editor.putBoolean(PHONE_CLONE_LAST_RESULT_IS_COMMIT, false);
        editor.putString("randomID", StatisticsHelper.getRandomId());
        Version pairedVersion = VersionUtils.getPairedVersion();
        editor.putString(KEY_NEW_PHONE_IMEI, pairedVersion != null ? pairedVersion.getImei() : null);

        if (syncCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
    /**
     * Always creates a new manager whose first op is value and puts it under DEFAULT_OP_TAG,
     * replacing whatever was there; a replaced session is never uploaded.
     */
    private static OpManager start(int value) {
        Logger.verbose(TAG, "start, startValue = " + value);
        OpManager manager = new OpManager();
        manager.add(new OpFlow(value));
        sOpManagers.put(DEFAULT_OP_TAG, manager);
        return manager;
    }


    public static void asNewPhone() {
        sAsNewPhone = true;
    }

    public static void clearNewPhoneRoll() {
        sAsNewPhone = false;
    }

    /**
     * Closes with ERR_END; endOps makes the same upload decision as it does for end().
     */
    public static OpManager errorEnd() {
        return end(ERR_END);
    }

    /**
     * Returns null when the text is not valid JSON for TimeCost.
     */
    public static TimeCost fromJson(String str) {
        TimeCost opManager = null;
        try {
            opManager = sGson.fromJson(str, TimeCost.class);
        } catch (JsonSyntaxException e) {

        }
        return opManager;
    }

    /**
     * Readable text for a handful of op ids; every other id, ERR_START and ERR_END included, maps
     * to "Unknown".
     */
    private static String getDescription(int opId) {
        String result = "Unknown";
        switch (opId) {
            case DEFAULT_START:
                result = "Start";
                break;
            case DEFAULT_END:
                result = "End";
                break;
            case Statistics.ACT_PHONE_CLONE_FAILED:
                result = "Change-over failed";
                break;
            case Statistics.ACT_NEW_PHONE_USER_STOP:
                result = "New Phone user stop";
                break;
            case Statistics.ACT_NEW_PHONE_USER_STOP_CONTINUE:
                result = "New Phone user stop then continue";
                break;
            case Statistics.ACT_NEW_PHONE_USER_STOP_EXIT:
                result = "New Phone user stop then exit";
                break;
            case Statistics.ACT_NEW_PHONE_FAILED_FOR_FILE_ERR:
                result = "Failed for file error";
                break;
            case Statistics.ACT_NEW_PHONE_FAILED_FOR_WIFI_ERR:
                result = "Failed for wifi error";
                break;
            case Statistics.ACT_PHONE_CLONE_SUCCESS:
                result = "Change-over success";
                break;
            case Statistics.ACT_NEW_PHONE_SELECTED:
                result = "Act as an new phone";
                break;
            case Statistics.ACT_NEW_PHONE_CLIENT_CONNECTED:
                result = "Connect success";
                break;
            case Statistics.ACT_NEW_PHONE_CLIENT_DISCONNECTED:
                result = "Client disconnected";
                break;
            case Statistics.ACT_NEW_PHONE_ENABLE_WIFI_AP_SUCCESS:
                result = "New Phone enable wifi ap success";
                break;
            case Statistics.ACT_NEW_PHONE_ON_WIFI_AP_DISABLED:
                result = "New Phone enable wifi ap failed";
                break;
        }

        return result;
    }

    public static boolean isAsNewPhone() {
        return sAsNewPhone;
    }

    /**
     * Whitespace-only text counts as empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }


    /**
     * "a,b" becomes "a_b"; null stays null.
     */
    public static String replaceComma(String origStr) {
        if (origStr == null) {
            return null;
        }
        return origStr.replace(',', REPLACE_COMMA_CHAR);
    }


    /**
     * Uses the blocking commit() so the key is on disk before the caller goes on; stopAndCommit
     * relies on this before reading the key back.
     */
    public static void saveKeyImmediately(Context context) {
        saveKey(context, true);
    }


    public static void setAppAndroidDataRestoreStatus(String packageName, int docCount, int status) {
        setAppDetailStep(packageName, docCount, INDEX_STEP_RESTORE_ANDROID_DATA, status);
    }

    public static void setAppDataDataRestoreStatus(String packageName, int docCount, int status) {
        setAppDetailStep(packageName, docCount, INDEX_STEP_RESTORE_DATA_DATA, status);
    }

    public static void setAppEnableStatus(String packageName, int docCount, int status) {
        setAppDetailStep(packageName, docCount, INDEX_STEP_ENABLED, status);
    }

    /**
     * Records an install state from the APP_INSTALLED_* values at the install position of the
     * stage text.
     */
    public static void setAppInstallStatus(String packageName, int docCount, int status) {
        setAppDetailStep(packageName, docCount, INDEX_STEP_INSTALL, status);
    }

    public static String toJson(TimeCost opManager) {
        return sGson.toJson(opManager);
    }

    /**
     * Per-type accumulator used only by getProcessTimeInfo; its times default to 0 and mName is
     * never set there.
     */
    public static final class TransferDataInfo {
        private String mType;
        private String mName;
        private long mBackupTime;
        private long mTransferTime;
        private long mRestoreTime;

        public long getBackupTime() {
            return mBackupTime;
        }

        public String getName() {
            return mName;
        }

        public long getRestoreTime() {
            return mRestoreTime;
        }

        public long getTransferTime() {
            return mTransferTime;
        }

        public String getType() {
            return mType;
        }

        public void setBackupTime(long backupTime) {
            mBackupTime = backupTime;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setRestoreTime(long restoreTime) {
            mRestoreTime = restoreTime;
        }

        public void setTransferTime(long transferTime) {
            mTransferTime = transferTime;
        }

        public void setType(String type) {
            mType = type;
        }
    }
}
