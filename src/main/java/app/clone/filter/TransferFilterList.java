package app.clone.filter;

import android.content.Context;

import com.oplus.backuprestore.utils.MultiUserUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Per-app rules for sending app data: the Android/data paths an app does not need on the new
 * phone (regexes), and the apps whose Android/data may be imported later (delayed untar). Apps
 * without rules send all their data at once. DebugFlags.update fills them from the clone filter
 * config.
 */
public class TransferFilterList {
    public static final Map<String, Set<Pattern>> noNeedPatterns = new HashMap<>();
    public static final Map<String, Set<String>> delayFolders = new HashMap<>();
    public static final Set<String> canDelayPackages = new HashSet<>();

    public static List<Pattern> getNoNeedRegexes(String packageName) {
        Set<Pattern> patterns = noNeedPatterns.get(packageName);
        return patterns == null ? null : new java.util.ArrayList<>(patterns);
    }

    public static Set<Pattern> getPatternsForPackage(String packageName) {
        Set<Pattern> patterns = noNeedPatterns.get(packageName);
        return patterns == null ? Collections.<Pattern>emptySet() : patterns;
    }

    public static boolean matchesAnyPattern(String path, Set<Pattern> patterns) {
        if (path == null || patterns == null) {
            return false;
        }
        for (Pattern pattern : patterns) {
            if (pattern.matcher(path).find()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoNeedTransferPath(String packageName, String path) {
        return matchesAnyPattern(path, getPatternsForPackage(packageName));
    }

    /**
     * True when the path lies in one of the app's folders that may be imported later.
     */
    public static boolean isCanDelayFolder(String packageName, String path) {
        if (path == null || !canDelayPackages.contains(packageName)) {
            return false;
        }
        Set<String> folders = delayFolders.get(packageName);
        if (folders == null) {
            return false;
        }
        for (String folder : folders) {
            if (path.contains(folder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app's Android/data folder of the given user.
     */
    public static String getAndroidDataPath(Context context, int userId, String packageName) {
        return MultiUserUtils.INSTANCE.getMultiUserDataPath(packageName, userId);
    }
}
