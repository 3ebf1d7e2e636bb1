package com.oplus.cloud;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.foundation.utils.CloudBackupUtil;

import app.log.Logger;

import transfer.ProcessTaskManager;

public class ProcessFlagProvider extends ContentProvider {
    private static final String TAG = "ProcessFlagProvider";
    /**
     * The authority comes from ConstantCompat, so processFlagUri and the matcher below use the
     * same value.
     */
    public static final String authority = ConstantCompat.getInstance().getProcessFlagAuthority();
    public static final String projection[] = new String[]{"process"};
    public static final Uri processFlagUri = Uri.withAppendedPath(Uri.parse("content://" + authority), "processflag");
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public ProcessFlagProvider() {
        // Registers "processflag" under code 0, the only code query answers.
        uriMatcher.addURI(authority, "processflag", 0);
    }

    @Override
    public boolean onCreate() {
        Logger.info(TAG, "onCreate");
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projectionIgnore, @Nullable String selectionIgnore, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Logger.info(TAG, "query");
        // Any URI other than the processflag path returns null instead of a cursor.
        if (uriMatcher.match(uri) == 0) {
            Object[] columnValues = new Object[projection.length];
            int taskFlag = ProcessTaskManager.getInstance().getTaskFlag();
            if (CloudBackupUtil.INSTANCE.isPauseRequested()) {
                // A pause request ORs in bit 1: a flag of 2 becomes 3, while a flag of 1 stays 1.
                taskFlag |= 1;
            }
            Logger.info(TAG, "query taskFlag: " + taskFlag);
            columnValues[0] = taskFlag;
            MatrixCursor cursor = new MatrixCursor(projection);
            // Exactly one row is added, holding the combined flag.
            cursor.addRow(columnValues);
            return cursor;
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        Logger.info(TAG, "getType");
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Logger.info(TAG, "insert");
        // Inserts are not stored and always return null.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Logger.info(TAG, "delete");
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        Logger.info(TAG, "update");
        // Updates change nothing and report 0 rows.
        return 0;
    }
}
