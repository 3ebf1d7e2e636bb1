/*
 * Backs up the device call log to an XML file in stages driven by the backup host. onPreview and
 * onPrepare query all call-log rows newest first and store the row count in mMaxCount. onPrepare
 * also creates the CallRecord directory and output file and opens the composer with that count.
 * onBackup then walks the shared cursor one row per pass, adds contact and location data to each
 * entry in mCallsInfoList, and reports progress; pause, continue and cancel steer that loop
 * through flags and mPauseLock. When reading ends, a CallLogWriteThread writes the list through
 * the composer while onBackup waits on mLock, and onDestroy closes the cursor and reports the
 * result.
 */
package com.ixlalor.plugins.CallLog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.compat.DataSizeUtils;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;

import app.calllog.CallLogEntry;
import app.calllog.CallLogXmlComposer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.log.Logger;

public class CallLogBackupPlugin extends BackupPlugin {
    private static final String TAG = "CalllogBackupPlugin";

    /**
     * Set in onCreate and used for every content query, so onCreate must run before onPreview,
     * onPrepare or onBackup.
     */
    private Context mContext;
    /**
     * Shared read position over the call log: opened by whichever of onPreview or onPrepare runs
     * first, advanced one row per backupOneCallRecord call, and closed in onDestroy.
     */
    private Cursor mCallRecordCursor = null;
    /**
     * Filled by onBackup and read by the writer thread, which sets it to null under mLock when
     * done; onPrepare replaces it with a fresh list.
     */
    private ArrayList<CallLogEntry> mCallsInfoList = null;
    /**
     * Handshake monitor between onBackup and the writer thread: onBackup waits on it and the
     * writer notifies after flushing.
     */
    private Object mLock = new Object();
    /**
     * Monitor that onBackup waits on while paused; onContinue and onCancel notify it.
     */
    private Object mPauseLock = new Object();
    private String mFileName;
    /**
     * Count of processed call records
     */
    private int mCompletedCount;
    /**
     * -1 means not yet counted, which lets onPreview and onPrepare skip a second query. 0 means no
     * rows or a failed preview query, and onBackup then does nothing.
     */
    private int mMaxCount = -1;
    private boolean mIsPause;
    private boolean mIsCancel;
    private boolean mIsChangeOver;
    /**
     * Set by the writer thread from the composer's flush result; onDestroy reports success only
     * when this is true and the run was not canceled.
     */
    private boolean mBackupSuccess = false;
    private CallLogXmlComposer mCallRecordXMl;

    /**
     * Columns read from each call-log row in backupOneCallRecord; the CALLS_ constants below name
     * the same columns.
     */
    public static final String[] CALL_LOG_PROJECTION = new String[]{"_id", "number", "date",
            "duration", "type", "name", "numbertype", "numberlabel"};
    /**
     * Used to match contact info by number
     */
    public static final String[] PHONES_PROJECTION = new String[]{"display_name",
            "type", "label"};

    /**
     * Lookup contact columns
     */
    private static final String LOOKUP_NAME = "display_name";

    private static final String LOOKUP_TYPE = "type";

    private static final String LOOKUP_LABEL = "label";

    /**
     * Queried by number in updateNumLocation; only its cityname column is read.
     */
    private static final Uri NUMBER_LOCATION_URI = Uri.parse("content://inquirenoarea/phoneno/");
    private static final String CALLS_ID = "_id";
    private static final String CALLS_NUMBER = "number";
    private static final String CALLS_DATE = "date";
    private static final String CALLS_DURATION = "duration";
    private static final String CALLS_TYPE = "type";
    private static final String CALLS_NAME = "name";
    private static final String CALLS_NUMBER_TYPE = "numbertype";
    private static final String CALLS_NUMBER_LABEL = "numberlabel";
    private static final String CITYNAME = "cityname";

    /**
     * Backup one calllog
     */
    private boolean backupOneCallRecord() {
        // Reads the cursor's current row, so the cursor must already sit on a row. onPrepare's
        // moveToFirst sets that up, and the moveToNext at the end positions it for the next call.
        CallLogEntry calLogEntry = new CallLogEntry();

        if (mCallRecordCursor != null) {
            // These caches are local to this call, so each record runs its own contact and
            // location query.
            HashMap<String, HashMap<Integer, Object>> contactChache = new HashMap<String,
                        HashMap<Integer, Object>>();
            HashMap<String, String> llcationChache = new HashMap<String, String>();
            long id = mCallRecordCursor.getLong(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_ID));
            String number = mCallRecordCursor.getString(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_NUMBER));
            long date = mCallRecordCursor.getLong(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_DATE));
            long duration = mCallRecordCursor.getLong(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_DURATION));
            int type = mCallRecordCursor.getInt(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_TYPE));
            int numberType = mCallRecordCursor.getInt(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_NUMBER_TYPE));
            String numberLabel = mCallRecordCursor.getString(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_NUMBER_LABEL));
            String name = mCallRecordCursor.getString(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_NAME));
            calLogEntry.setId(id);
            calLogEntry.setDate(date);
            calLogEntry.setNumber(number);
            calLogEntry.setDuration(duration);
            calLogEntry.setNumberType(numberType);
            calLogEntry.setType(type);
            calLogEntry.setNumberLabel(numberLabel);
            calLogEntry.setName(name);
            // Contact data replaces the name, number type and label from the call log whenever the
            // number matches a contact. The call-log values stay only when no contact is found or
            // the lookup throws.
            updateLatestInfo(calLogEntry, contactChache);
            // The location lookup result goes into the entry's country-ISO field.
            updateNumLocation(calLogEntry, number, llcationChache);
            mCallsInfoList.add(calLogEntry);

            // Advancing here is what finally makes isAfterLast true and ends onBackup's loop;
            // without it the same row would be added again on every pass.
            mCallRecordCursor.moveToNext();
        }
        // Always true; onBackup ignores the result.
        return true;
    }

    private boolean isAfterLast() {
        // A missing cursor counts as finished, so onBackup's loop exits at once instead of
        // dereferencing null.
        return mCallRecordCursor == null ? true : mCallRecordCursor.isAfterLast();
    }

    private void updateLatestInfo(final CallLogEntry calLogEntry,
                                  final HashMap<String, HashMap<Integer, Object>> contactChache) {
        String number = calLogEntry.getNumber();
        // Checks the cache first. On a miss it queries the contacts phone-lookup filter with the
        // URL-encoded number, and only a found contact is cached.
        HashMap<Integer, Object> map = contactChache.get(number);
        if (map == null) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor c;
            try {
                c = mContext.getContentResolver().query(uri, PHONES_PROJECTION, null,
                        null, null);
                if (c != null) {
                    try {
                        // Only the first returned row is used. For example, a number shared by two
                        // contacts takes whichever row the provider returns first.
                        if (c.moveToFirst()) {
                            map = new HashMap<Integer, Object>();
                            String name = c.getString(c
                                    .getColumnIndexOrThrow(LOOKUP_NAME));
                            int numType = c.getInt(c
                                    .getColumnIndexOrThrow(LOOKUP_TYPE));
                            String label = c.getString(c
                                    .getColumnIndexOrThrow(LOOKUP_LABEL));

                            // Values are keyed by the DR_DATA indexes 6, 7 and 8 and read back
                            // below with the same keys.
                            map.put(DR_DATA.name.getIndex(), name);
                            map.put(DR_DATA.numType.getIndex(), numType);
                            map.put(DR_DATA.numLabel.getIndex(), label);
                            contactChache.put(number, map);
                        }
                    } catch (Throwable th) {
                        try {
                            c.close();
                        } catch (Throwable th1) {
                            th.addSuppressed(th1);
                        }
                        throw th;
                    }
                    if (c != null) {
                        c.close();
                    }
                }
            } catch (Exception ex) {
                Logger.w(TAG, "updateLatestInfo, Exception: " + ex);
            }
        }

        // Overwrites even when a contact column is null, so a contact with no label replaces the
        // call-log label with null.
        if (map != null) {
            calLogEntry.setName((String) map.get(DR_DATA.name.getIndex()));
            calLogEntry.setNumberType((Integer) map.get(DR_DATA.numType
                    .getIndex()));
            calLogEntry.setNumberLabel((String) map
                    .get(DR_DATA.numLabel.getIndex()));
        }
    }

    private void updateNumLocation(final CallLogEntry calLogEntry, final String number,
            HashMap<String, String> lacationChache) {
        // Same cache-then-query pattern as updateLatestInfo, run against the location provider and
        // reading only the cityname column of the first row.
        String location = lacationChache.get(number);
        if (location == null) {
            Uri uri = Uri.withAppendedPath(NUMBER_LOCATION_URI, Uri.encode(number));
            Cursor c;
            try {
                c = mContext.getContentResolver().query(uri, null, null, null, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            location = c.getString(c.getColumnIndexOrThrow(CITYNAME));
                            lacationChache.put(number, location);
                        }
                    } catch (Throwable th) {
                        try {
                            c.close();
                        } catch (Throwable th1) {
                            th.addSuppressed(th1);
                        }
                        throw th;
                    }
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                Logger.w(TAG, "updateNumLocation, Exception: " + ex);
            }
        }
        // Runs even when nothing was found, in which case the field is set to null.
        calLogEntry.setCountryIso(location);
    }

    @Override
    public void onBackup(Bundle input1) {
        Logger.d(TAG, "onBackup bundle =" + input1);
        // Neither onPreview nor onPrepare counted any rows, so there is no composer to write to;
        // the host still gets its result from onDestroy.
        if (mMaxCount <= 0) {
            Logger.e(TAG,"onBackup mMaxCount = 0");
            return;
        }
        // Each pass reads one row. Cancel is checked before each row, and a pause blocks before
        // the row is read.
        while (!mIsCancel) {
            if (isAfterLast()) {
                break;
            }
            synchronized (mPauseLock) {
                // Loops rather than waiting once, so a wakeup only proceeds after mIsPause is
                // cleared. onCancel also clears it, so a cancel releases the wait, but one more
                // row is read before the outer loop sees the cancel flag.
                while (mIsPause) {
                    try {
                        Logger.i(TAG, "on pause wait lock here");
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        Logger.w(TAG, "onBackup, InterruptedException: " + e);
                    }
                }
            }

            this.backupOneCallRecord();

            mCompletedCount++;

            // call progress update
            Bundle input = new Bundle();
            // Progress is sent after every row. For example, after the third of 50 rows it reports
            // completed 3 with max 50.
            ProgressHelper.putMaxCount(input, Math.max(mMaxCount, 0));
            ProgressHelper.putCompletedCount(input, mCompletedCount);
            this.getPluginHandler().updateProgress(input);
        }

        // A canceled run never starts the writer, so the composer is never ended or flushed and
        // mBackupSuccess stays false.
        if (!mIsCancel) {
            Thread thread = new CallLogWriteThread();
            // Waits only when there are entries. The writer is started while mLock is held, so
            // its notify can only come once this thread waits.
            if (mCallsInfoList != null && mCallsInfoList.size() > 0) {
                synchronized (mLock) {
                    thread.start();
                    try {
                        Logger.d(TAG, "wait writing thread:");
                        mLock.wait();
                        Logger.d(TAG, "onBackup() continue:");

                    } catch (InterruptedException e) {
                        Logger.w(TAG, "onBackup, InterruptedException2: " + e);
                    }
                }
            } else {
                // With no entries the writer starts without a wait. It still ends and flushes the
                // composer, and onBackup may return before that is done.
                thread.start();
            }
        }
    }

    @Override
    public void onCancel(Bundle input) {
        Logger.i(TAG, "onCancel");
        // Clearing mIsPause before notifying matters: a paused onBackup re-checks the flag after
        // waking and would wait again if it were still set.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.i(TAG, "onCancel mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle input) {
        Logger.i(TAG, "onContinue");
        // Cleared before the notify so the woken loop sees the pause is over and resumes reading
        // rows.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.i(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, IPluginHandler handler,
                            BREngineConfig engineConfig) {
        // Kept for the content queries in onPreview, onPrepare and the lookups.
        mContext = context;
        super.onCreate(context, handler, engineConfig);
        Logger.i(TAG, "onCreate");
    }

    @Override
    public Bundle onDestroy(Bundle input) {
        Logger.d(TAG, "onDestroy");
        // Releases the cursor whether or not onBackup ran or was canceled.
        if (mCallRecordCursor != null) {
            mCallRecordCursor.close();
            mCallRecordCursor = null;
        }
        // The writer sets the list to null when it finishes, so this clear applies only when the
        // writer has not done so.
        if (mCallsInfoList != null && mCallsInfoList.size() > 0) {
            mCallsInfoList.clear();
        }
        // 1 = success, 2 = failed, 3 = canceled
        int brResult = 2;
        // Cancel takes precedence over success. For example, a run canceled after the writer
        // flushed still reports canceled.
        if (mIsCancel) {
            brResult = 3;
        } else if (mBackupSuccess) {
            brResult = 1;
        }
        Bundle output = new Bundle();
        ProgressHelper.putBRResult(output, brResult);
        ProgressHelper.putMaxCount(output, Math.max(mMaxCount, 0));
        ProgressHelper.putCompletedCount(output, mCompletedCount);
        Logger.i(TAG, "onDestroy =" + output);
        return output;
    }

    @Override
    public void onPause(Bundle input) {
        Logger.i(TAG, "onPause");
        // Only sets the flag; onBackup acts on it before reading its next row.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle input) {
        Logger.i(TAG, "onPrepare");
        // Compares the engine source against a fixed string; here the result is only logged.
        mIsChangeOver = "MelsaRen".equals(this.getBREngineConfig()
                .getSource());
        Logger.i(TAG, "onPrepare mIsChangeOver = " + mIsChangeOver);

        // Reuses the cursor and count from onPreview if it already ran, so the call log is queried
        // once per instance. If onPreview's query failed, mMaxCount is 0 and no second query is
        // tried.
        if (mMaxCount < 0) {
            mCallRecordCursor = mContext.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    CALL_LOG_PROJECTION, null, null, "date DESC");
            if (mCallRecordCursor != null) {
                // Puts the cursor on the first row, which backupOneCallRecord relies on. With zero
                // rows the count is 0 and the rest of the setup is skipped.
                mCallRecordCursor.moveToFirst();
                mMaxCount = mCallRecordCursor.getCount();
            }
        }

        // A fresh list for this run; onBackup appends to it.
        mCallsInfoList = new ArrayList<CallLogEntry>();
        mCallsInfoList.clear();

        // The directory, file and composer are set up only when there is at least one call. With
        // none, the composer stays null and onBackup returns early.
        if (mMaxCount > 0) {
            String bkDirName = this.getBREngineConfig().getBackupRootPath()
                    + File.separator + "CallRecord";
            File dirFile = new File(bkDirName);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            mFileName = bkDirName + File.separator + "callrecord_backup.xml";
            File file = new File(mFileName);
            if (!file.exists()) {
                try {
                    // A creation failure is only logged; the composer is still built on the same
                    // path.
                    file.createNewFile();
                } catch (Exception e) {
                    Logger.e(TAG, "onPrepare():create file failed");
                }
            }

            mCallRecordXMl = new CallLogXmlComposer(mFileName);
            mCallRecordXMl.startCompose();
            // Writes the expected total from the cursor count before any row is read.
            mCallRecordXMl.addCallLogCount(mMaxCount);
        }

        Bundle output = new Bundle();
        ProgressHelper.putMaxCount(output, Math.max(mMaxCount, 0));
        return output;
    }

    @Override
    public Bundle onPreview(Bundle input) {
        Logger.i(TAG, "onPreview");
        try {
            // Uses the same query as onPrepare and leaves the cursor open for it. A SQLite failure
            // gives a count of 0, which later makes onPrepare skip its query and onBackup do
            // nothing.
            if (mMaxCount < 0) {
                mCallRecordCursor = mContext.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI,
                        CALL_LOG_PROJECTION, null, null, "date DESC");
                if (mCallRecordCursor != null) {
                    mCallRecordCursor.moveToFirst();
                    mMaxCount = mCallRecordCursor.getCount();
                }
            }
        } catch (SQLiteException e) {
            Logger.w(TAG, "onPreview exception: " + e);
            mMaxCount = 0;
        }
        Bundle output = new Bundle();
        ProgressHelper.putMaxCount(output, Math.max(mMaxCount, 0));
        // The size estimate comes from DataSizeUtils, using the same 272 identifier that
        // CallLogBRService matches and the row count.
        long estimatedCount = DataSizeUtils.estimateSize(272, Math.max(
                mMaxCount, 0));
        ProgressHelper.putPreviewDataSize(output, estimatedCount);
        return output;
    }

    /**
     * Writes the collected entries on its own thread and hands the result back through
     * mBackupSuccess and mLock.
     */
    public class CallLogWriteThread extends Thread {
        public CallLogWriteThread() {
            super();
        }

        @Override
        public void run() {
            // The size is read once. onBackup has finished adding rows before starting this
            // thread, so the size no longer changes.
            int count = mCallsInfoList.size();
            Logger.i(TAG, "write calllog to xml file count: " + count);
            for (int i = 0; i < count; i++) {
                // A cancel stops adding records, but the composer is still ended and flushed, so a
                // partial file may be written.
                if (mIsCancel) break;
                mCallRecordXMl.addCallRecord(mCallsInfoList.get(i));
            }

            mCallRecordXMl.endCompose();
            // This flush result is the only success signal that onDestroy uses.
            mBackupSuccess = mCallRecordXMl.flush();

            // Clears the list so onDestroy has nothing left to clear, then wakes onBackup, which
            // is waiting on mLock.
            synchronized (mLock) {
                mCallsInfoList = null;
                mLock.notifyAll();
            }
        }
    }

}
