package com.oplus.backup.sdk.v2.host.listener;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The keys of the bundles plugins hand the host (progress, result, preview) and the error bundles
 * the host builds.
 */
public final class ProgressHelper {
    public static final String MAX_COUNT = "max_count";
    public static final String COMPLETED_COUNT = "completed_count";
    public static final String BR_RESULT = "br_result";
    public static final String FILE_TYPE = "file_type";
    public static final String ERROR_TYPE = "error_type";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String PREVIEW_DATA_SIZE = "preview_data_size";
    public static final String PREVIEW_APK_SIZE = "preview_apk_size";
    public static final String PREVIEW_APP_DATA_SIZE = "preview_app_data_size";
    public static final String PREVIEW_LIST = "preview_list";
    public static final String PREVIEW_LIST_ITEM_TITLE = "preview_list_item_title";
    public static final String PREVIEW_LIST_ITEM_PACKAGE = "preview_list_item_package";
    public static final String PREVIEW_LIST_ITEM_DATA_SIZE = "preview_list_item_data_size";
    public static final String PREVIEW_LIST_ITEM_CACHE_SIZE = "preview_list_item_cache_size";

    private ProgressHelper() {
    }

    public static void putMaxCount(Bundle bundle, int count) {
        bundle.putInt(MAX_COUNT, count);
    }

    public static int getMaxCount(Bundle bundle, int defaultValue) {
        return bundle == null ? defaultValue : bundle.getInt(MAX_COUNT, defaultValue);
    }

    public static void putCompletedCount(Bundle bundle, int count) {
        bundle.putInt(COMPLETED_COUNT, count);
    }

    public static int getCompleteCount(Bundle bundle, int defaultValue) {
        return bundle == null ? defaultValue : bundle.getInt(COMPLETED_COUNT, defaultValue);
    }

    /** 1 success, 2 failure, 3 cancelled. */
    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(BR_RESULT, result);
    }

    public static int getBRResult(Bundle bundle, int defaultValue) {
        return bundle == null ? defaultValue : bundle.getInt(BR_RESULT, defaultValue);
    }

    public static void putFileType(Bundle bundle, String fileType) {
        bundle.putString(FILE_TYPE, fileType);
    }

    /** Error type 1: the plugin could not run (service lost); 2: it threw. */
    public static Bundle buildErrorBundle(int errorType, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(ERROR_TYPE, errorType);
        bundle.putString(ERROR_MESSAGE, message);
        return bundle;
    }

    public static int getErrorType(Bundle bundle) {
        return bundle == null ? 0 : bundle.getInt(ERROR_TYPE, 0);
    }

    public static void putPreviewDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_DATA_SIZE, size);
    }

    public static void putPreviewApkSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_APK_SIZE, size);
    }

    public static void putPreviewAppAllDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_APP_DATA_SIZE, size);
    }

    public static void putPreviewArrayList(Bundle bundle, ArrayList<Bundle> list) {
        bundle.putParcelableArrayList(PREVIEW_LIST, list);
    }

    public static void putPreviewListItemTitle(Bundle bundle, String title) {
        bundle.putString(PREVIEW_LIST_ITEM_TITLE, title);
    }

    public static void putPreviewListItemPackage(Bundle bundle, String packageName) {
        bundle.putString(PREVIEW_LIST_ITEM_PACKAGE, packageName);
    }

    public static void putPreviewListItemSubDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_LIST_ITEM_DATA_SIZE, size);
    }

    public static void putPreviewListItemSubCacheSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_LIST_ITEM_CACHE_SIZE, size);
    }
}
