package path;

import android.text.TextUtils;

/**
 * Sorts a transfer target path into the kind of storage it goes to: an APK, app data under
 * /data, the internal shared storage or an external SD card.
 */
public final class PathClassifier {
    public static final int TYPE_DATA = 1;
    public static final int TYPE_APK = 2;
    public static final int TYPE_INTERNAL = 3;
    public static final int TYPE_SD = 4;

    private PathClassifier() {
    }

    public static final class PathInfo {
        public final int type;
        public final String path;

        public PathInfo(int type, String path) {
            this.type = type;
            this.path = path;
        }
    }

    /**
     * Null for an empty path or one outside these storages.
     */
    public static PathInfo classify(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.toLowerCase().endsWith(".apk")) {
            return new PathInfo(TYPE_APK, path);
        }
        if (path.startsWith("/data/")) {
            return new PathInfo(TYPE_DATA, path);
        }
        if (path.startsWith("/storage/emulated/") || path.startsWith("/sdcard/")) {
            return new PathInfo(TYPE_INTERNAL, path);
        }
        if (path.startsWith("/storage/")) {
            return new PathInfo(TYPE_SD, path);
        }
        return null;
    }

    public static boolean isData(int type) {
        return type == TYPE_DATA;
    }

    public static boolean isApk(int type) {
        return type == TYPE_APK;
    }

    public static boolean isInternal(int type) {
        return type == TYPE_INTERNAL;
    }

    public static boolean isSd(int type) {
        return type == TYPE_SD;
    }
}
