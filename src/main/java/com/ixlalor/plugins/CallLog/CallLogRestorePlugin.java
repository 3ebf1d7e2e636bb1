package com.ixlalor.plugins.CallLog;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;

import java.io.File;
import java.util.List;

import app.calllog.CallLogEntry;
import app.calllog.CallLogXmlParser;
import app.log.Logger;

/**
 * Puts the call records of CallRecord/callrecord_backup.xml (written by CallLogBackupPlugin)
 * back into the call log, one per step, reporting progress and honouring pause and cancel.
 */
public class CallLogRestorePlugin extends RestorePlugin {
    private static final String TAG = "CallLogRestorePlugin";

    private Context mContext;
    private List<CallLogEntry> mEntries;
    private int mCompletedCount;
    private volatile boolean mIsPause;
    private volatile boolean mIsCancel;
    private final Object mPauseLock = new Object();

    @Override
    public void onCreate(Context context, IPluginHandler handler, BREngineConfig engineConfig) {
        mContext = context;
        super.onCreate(context, handler, engineConfig);
        Logger.i(TAG, "onCreate");
    }

    @Override
    public Bundle onPrepare(Bundle input) {
        String file = getBREngineConfig().getRestoreRootPath() + File.separator + "CallRecord"
                + File.separator + "callrecord_backup.xml";
        mEntries = new File(file).exists() ? CallLogXmlParser.parseCallLogs(file) : null;
        Logger.i(TAG, "onPrepare, records = " + (mEntries == null ? 0 : mEntries.size()));
        Bundle output = new Bundle();
        ProgressHelper.putMaxCount(output, mEntries == null ? 0 : mEntries.size());
        return output;
    }

    @Override
    public void onRestore(Bundle input) {
        if (mEntries == null) {
            return;
        }
        for (CallLogEntry entry : mEntries) {
            if (mIsCancel) {
                break;
            }
            synchronized (mPauseLock) {
                while (mIsPause) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        Logger.w(TAG, "onRestore, InterruptedException: " + e);
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, entry.getNumber());
            values.put(CallLog.Calls.DATE, entry.getDate());
            values.put(CallLog.Calls.DURATION, entry.getDuration());
            values.put(CallLog.Calls.TYPE, entry.getType());
            values.put(CallLog.Calls.CACHED_NAME, entry.getName());
            values.put(CallLog.Calls.CACHED_NUMBER_TYPE, entry.getNumberType());
            values.put(CallLog.Calls.CACHED_NUMBER_LABEL, entry.getNumberLabel());
            values.put(CallLog.Calls.NEW, 0);
            try {
                if (mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values) != null) {
                    mCompletedCount++;
                }
            } catch (Exception e) {
                Logger.w(TAG, "onRestore insert failed: " + e);
            }
            Bundle progress = new Bundle();
            ProgressHelper.putMaxCount(progress, mEntries.size());
            ProgressHelper.putCompletedCount(progress, mCompletedCount);
            getPluginHandler().updateProgress(progress);
        }
    }

    @Override
    public void onPause(Bundle input) {
        mIsPause = true;
    }

    @Override
    public void onContinue(Bundle input) {
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    @Override
    public void onCancel(Bundle input) {
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    @Override
    public Bundle onDestroy(Bundle input) {
        int max = mEntries == null ? 0 : mEntries.size();
        Bundle output = new Bundle();
        // 1 success (every record back), 2 failure, 3 cancelled.
        ProgressHelper.putBRResult(output, mIsCancel ? 3 : (mCompletedCount == max ? 1 : 2));
        ProgressHelper.putMaxCount(output, max);
        ProgressHelper.putCompletedCount(output, mCompletedCount);
        Logger.i(TAG, "onDestroy = " + output);
        return output;
    }

    @Override
    public Bundle onPreview(Bundle input) {
        return null;
    }
}
