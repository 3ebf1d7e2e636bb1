/*
 * Backs up the inbox and sent SMS messages into a single vmsg file, one message per step, driven
 * by the backup host's plugin lifecycle. onPreview or onPrepare, whichever runs first, opens one
 * date-ascending cursor per box and sums their counts. onPrepare also opens a buffered UTF-8
 * writer on the Sms/sms.vmsg file when the total is above zero. onBackup then calls backupOneSms
 * until every cursor is exhausted or the backup is cancelled. It honours pause through a lock that
 * onContinue and onCancel notify. onDestroy flushes and closes the writer, closes the cursors and
 * reports the result with the counts.
 */
package com.oplus.melsaren.thirdPlugin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.compat.DataSizeUtils;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;

import app.sms.VmsgBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import app.extensions.CursorExtKt;

import app.log.Logger;

import stream.AppConfOutputStream;

public class ThirdSmsBackupPlugin extends BackupPlugin {
    private static final int BOX_TYPE_INBOX = 1;
    private static final int BOX_TYPE_SENDBOX = 2;
    private static final String COLUMN_NAME_ADDRESS = "address";
    private static final String COLUMN_NAME_BODY = "body";
    private static final String COLUMN_NAME_DATE = "date";
    private static final String COLUMN_NAME_LOCKED = "locked";
    private static final String COLUMN_NAME_READ = "read";
    private static final String COLUMN_NAME_SEEN = "seen";
    private static final String COLUMN_NAME_THREAD_ID = "thread_id";
    private static final String COLUMN_NAME_TYPE = "type";
    private static final String TAG = "ThirdSmsBackupPlugin";
    private static final String TRICKY_TO_GET_DRAFT_SMS_ADDRESS = "canonical_addresses.address from sms,threads,canonical_addresses where sms.thread_id=threads._id and threads.recipient_ids=canonical_addresses._id and sms.thread_id =";
    private int mCompletedCount;
    private Context mContext;
    private boolean mIsCancel;
    private boolean mIsPause;
    private final Object mLock = new Object();
    /**
     * -1 means the cursors have not yet been opened; once set, it is the sum of the two cursor
     * counts and can be 0.
     */
    private int mMaxCount = -1;
    /**
     * Index 0 holds the inbox cursor and index 1 the sent cursor, in the order of SMSURIARRAY;
     * each stays open across calls until onDestroy.
     */
    private Cursor[] mSmsCursorArray = {null, null};
    /**
     * Stays null when there are no messages or the file could not be opened, and onBackup then
     * writes nothing.
     */
    private Writer mWriter = null;

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onBackup(Bundle inputBundle) {
        if (this.mWriter == null) {
            Logger.e(TAG, "onBackup mWriter ==null");
        } else if (this.mMaxCount > 0) {
            // isAfterLast is true only when every non-null cursor is past its end, so the loop
            // runs once per remaining row.
            while (!this.mIsCancel && !isAfterLast()) {
                synchronized (this.mLock) {
                    // Waits in a loop under the lock so that a wake-up while still paused waits
                    // again; onContinue and onCancel clear the flag before notifying.
                    while (this.mIsPause) {
                        try {
                            Logger.i(TAG, "on pause wait lock here");
                            this.mLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                backupOneSms();
                // The count goes up even when backupOneSms returns false for an empty body or a
                // failed write, so completed tracks rows consumed, not messages written.
                this.mCompletedCount++;
                Bundle outputBundle = new Bundle();
                ProgressHelper.putMaxCount(outputBundle, this.mMaxCount);
                ProgressHelper.putCompletedCount(outputBundle, this.mCompletedCount);
                getPluginHandler().updateProgress(outputBundle);
            }
        }
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onCancel(Bundle inputBundle) {
        this.mIsCancel = true;
        this.mIsPause = false;
        synchronized (this.mLock) {
            this.mLock.notifyAll();
            Logger.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onContinue(Bundle inputBundle) {
        this.mIsPause = false;
        synchronized (this.mLock) {
            this.mLock.notifyAll();
            Logger.i(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onCreate(Context context, IPluginHandler pluginHandler, BREngineConfig brEngineConfig) {
        this.mContext = context;
        super.onCreate(context, pluginHandler, brEngineConfig);
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public Bundle onDestroy(Bundle inputBundle) {
        try {
            // Flushing before close pushes the buffered vmsg text to the file; any failure is only
            // logged so that the cursors are still closed.
            Writer writer = this.mWriter;
            if (writer != null) {
                writer.flush();
                this.mWriter.close();
            }
        } catch (Exception e) {
            Logger.i(TAG, "mWriter.close() failed");
        }
        Cursor[] cursorArr = this.mSmsCursorArray;
        for (Cursor cursor : cursorArr) {
            if (!(cursor == null)) {
                cursor.close();
            }
        }
        Bundle outputBundle = new Bundle();
        // Reports 3 after a cancel and 1 otherwise.
        ProgressHelper.putBRResult(outputBundle, this.mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(outputBundle, this.mMaxCount);
        ProgressHelper.putCompletedCount(outputBundle, this.mCompletedCount);
        Logger.d(TAG, "onDestroy =" + outputBundle);
        return outputBundle;
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public Bundle onPrepare(Bundle inputBundle) {
        Logger.d(TAG, "onPrepare, bundle =" + inputBundle);
        // The guard makes the cursors open only once; a second query would replace the open
        // cursors without closing them.
        if (this.mMaxCount < 0) {
            int index = 0;
            while (true) {
                Uri[] uriArr = SMSURIARRAY;
                if (index >= uriArr.length) {
                    break;
                }
                // Sorting by date ascending keeps each box in time order, but the inbox is written
                // in full before the sent box.
                this.mSmsCursorArray[index] = this.mContext.getContentResolver().query(uriArr[index], null, null, null, "date ASC");
                Cursor[] cursorArr = this.mSmsCursorArray;
                if (!(cursorArr[index] == null)) {
                    // Moves each cursor to its first row, which backupOneSms and isAfterLast then
                    // rely on; on an empty cursor this leaves it after the last row, so that box
                    // is skipped.
                    cursorArr[index].moveToFirst();
                }
                index++;
            }
            int count = 0;
            // Counts only open cursors; for example, 12 inbox rows and 5 sent rows give 17.
            for (Cursor cursor : this.mSmsCursorArray) {
                if (!(cursor == null) && !cursor.isClosed()) {
                    if (cursor.getCount() > 0) {
                        count += cursor.getCount();
                    }
                }
            }
            this.mMaxCount = count;
        }
        Bundle outputBundle = new Bundle();
        ProgressHelper.putMaxCount(outputBundle, this.mMaxCount);
        // With no messages, no folder, file or writer is created and onBackup returns at once.
        if (this.mMaxCount > 0) {
            BREngineConfig brEngineConfig = getBREngineConfig();
            File smsFile = new File(brEngineConfig.getBackupRootPath() + File.separator + "Sms");
            if (!smsFile.exists() && !smsFile.mkdirs()) {
                Logger.e(TAG, "onPrepare, smsFile.mkdirs failed!");
            }
            File file = new File(smsFile.getAbsolutePath() + File.separator + "sms.vmsg");
            // A failure to create the file is only logged; opening the stream below still tries
            // the path.
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        Logger.e(TAG, "onPrepare, file.createNewFile");
                    }
                } catch (Exception e) {
                    Logger.fatal(TAG, "onPrepare():file:" + file.getAbsolutePath() + ",create file failed");
                }
            }
            try {
                // Wraps the stream in a buffered UTF-8 writer, so text reaches the file only on
                // flush or close in onDestroy.
                this.mWriter = new BufferedWriter(new OutputStreamWriter(new AppConfOutputStream(file), "UTF-8"));
            } catch (Exception e) {
                Logger.e(TAG, "onPrepare():mWriter init fail :" + e.getMessage());
            }
        }
        Logger.d(TAG, "onPrepare end =" + outputBundle);
        return outputBundle;
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public Bundle onPreview(Bundle inputBundle) {
        Logger.d(TAG, "onPreview, bundle =" + inputBundle);
        // Opens and counts the cursors the same way onPrepare does, so either call can come first.
        if (this.mMaxCount < 0) {
            int index = 0;
            while (true) {
                Uri[] uriArr = SMSURIARRAY;
                if (index >= uriArr.length) {
                    break;
                }
                this.mSmsCursorArray[index] = this.mContext.getContentResolver().query(uriArr[index], null, null, null, "date ASC");
                Cursor[] cursorArr = this.mSmsCursorArray;
                if (!(cursorArr[index] == null)) {
                    cursorArr[index].moveToFirst();
                }
                index++;
            }
            int count = 0;
            for (Cursor cursor : this.mSmsCursorArray) {
                if (!(cursor == null) && !cursor.isClosed()) {
                    if (cursor.getCount() > 0) {
                        count += cursor.getCount();
                    }
                }
            }
            this.mMaxCount = count;
        }
        Bundle outputBundle = new Bundle();
        ProgressHelper.putMaxCount(outputBundle, this.mMaxCount);
        // The size estimate is taken from the message count only, not from the bodies.
        ProgressHelper.putPreviewDataSize(outputBundle, DataSizeUtils.estimateSize(2, this.mMaxCount));
        Logger.d(TAG, "onPreview end=" + outputBundle);
        return outputBundle;
    }

    @Override // com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
    public void onPause(Bundle input) {
        // Only sets the flag; onBackup blocks before its next message, not during a write.
        this.mIsPause = true;
    }

    private String formatTimeStampString(Context context, long when) {
        // Uses the kk hour pattern, so hours range from 1 to 24; for example, 09:05:07 on the 3rd
        // of March 2021 gives 2021/03/03 09:05:07.
        String result = DateFormat.format("yyyy/MM/dd kk:mm:ss", when).toString();
        return result;
    }

    /**
     * Writes exactly one message, taken from the first cursor that still has rows, and advances
     * that cursor; it returns false when no cursor has rows, when the body is empty or when the
     * write fails.
     */
    private boolean backupOneSms() {
        boolean result = false;
        int cursorArrayLength = this.mSmsCursorArray.length;
        for (int i = 0; i < cursorArrayLength; i++) {
            if (!(this.mSmsCursorArray[i] == null) && !this.mSmsCursorArray[i].isAfterLast()) {
                Cursor smsCursor = this.mSmsCursorArray[i];
                long date = CursorExtKt.getLongColumn(smsCursor, "date");
                String vmsgDate = formatTimeStampString(this.mContext, date);
                int read = CursorExtKt.getIntColumn(smsCursor, "read");
                // A read value of 0 maps to UNREAD; any other value maps to READ.
                String vmsgRead = read == 0 ? "UNREAD" : "READ";
                String vmsgSeen = CursorExtKt.getStringColumn(smsCursor, "seen");
                int type = CursorExtKt.getIntColumn(smsCursor, COLUMN_NAME_TYPE);
                String vmsgBoxName = "INBOX";
                // Type 2 maps to SENDBOX; type 1 and every other value keep INBOX.
                if (type != 1 && type == 2) {
                    vmsgBoxName = "SENDBOX";
                }
                String vmsgLocked = "UNLOCKED";
                // Only a locked value of exactly 1 counts as LOCKED.
                if (CursorExtKt.getIntColumn(smsCursor, "locked") == 1) {
                    vmsgLocked = "LOCKED";
                }
                String vmsgTel = CursorExtKt.getStringColumn(smsCursor, "address");
                String vmsgBody = CursorExtKt.getStringColumn(smsCursor, "body");
                // A message with an empty body is skipped, but the cursor still moves on so the
                // loop does not stall on it.
                if (TextUtils.isEmpty(vmsgBody)) {
                    Logger.e(TAG, " body ===== null");
                    smsCursor.moveToNext();
                    return false;
                }
                // Escape body lines that would end the vBody early
                StringBuilder vmsgBodyEx = new StringBuilder(vmsgBody);
                int index = 0;
                while (true) {
                    // Puts a slash before each END:VBODY in the body; for example, "aEND:VBODYb"
                    // becomes "a/END:VBODYb".
                    index = vmsgBodyEx.indexOf("END:VBODY", index);
                    if (index < 0) {
                        break;
                    }
                    vmsgBodyEx.insert(index, "/");
                    // Steps past the inserted slash and the whole marker (9 + 1 characters), so
                    // the same occurrence is not found again.
                    index += "END:VBODY".length() + 1;
                }
                // Encodes the escaped body, not the raw one, so the escape slashes are part of the
                // encoded bytes.
                String vmsgBody2 = encodeQuotedPrintable(vmsgBodyEx.toString());
                try {
                    if (this.mWriter != null) {
                        // The "0" argument is passed to the builder as a fixed value for every
                        // message.
                        this.mWriter.write(VmsgBuilder.buildVmsg(vmsgDate, vmsgRead, vmsgBoxName, "0", vmsgLocked, vmsgTel, vmsgBody2, vmsgSeen));
                        result = true;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "mWriter.write() failed");
                } finally {
                    // Advancing in finally moves the cursor even when the write throws, so a
                    // failing row is not retried forever.
                    smsCursor.moveToNext();
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Encodes every UTF-8 byte as "=" plus two upper-case hex digits, including plain ASCII; for
     * example, "Hi" gives "=48=69".
     */
    private String encodeQuotedPrintable(String strAddress) {
        if (TextUtils.isEmpty(strAddress)) {
            return "";
        }
        StringBuilder encodeAddr = new StringBuilder();
        int recTotalWidth = 0;
        byte[] bytesAddr = strAddress.getBytes(StandardCharsets.UTF_8);
        if (bytesAddr != null && bytesAddr.length > 0) {
            for (byte every : bytesAddr) {
                // Formatter prints a negative byte as its unsigned value, so a byte such as 0xC3
                // gives "=C3" and never a sign.
                encodeAddr.append(String.format("=%02X", Byte.valueOf(every)));
                recTotalWidth += 3;
                // The width grows by 3 per byte and first reaches 67 at 69, so a soft break
                // "=\r\n" follows every 23 encoded bytes.
                if (recTotalWidth >= 67) {
                    encodeAddr.append("=\r\n");
                    recTotalWidth = 0;
                }
            }
        }
        return encodeAddr.toString();
    }

    /**
     * Null cursors are ignored, so with no open cursor at all the result is true and onBackup
     * stops.
     */
    private boolean isAfterLast() {
        boolean result = true;
        for (Cursor cursor : this.mSmsCursorArray) {
            if (!(cursor == null)) {
                result = result && cursor.isAfterLast();
                if (!result) {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * The order here fixes the cursor slots, so the inbox is read and written before the sent box.
     */
    private static final Uri[] SMSURIARRAY = {Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.Sent.CONTENT_URI};
}
