package sendtest;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.log.Logger;

/**
 * The file sender's test mode: when the folder MelsaRenSendTest exists at the root of the shared
 * storage, the media types send the files of its sub-folders (named by the type, e.g. "32") instead
 * of the scanned ones; send_test.properties there may limit a type's count ("32.limit=100").
 */
public final class SendTestConfig {
    private static final String TAG = "SendTestConfig";
    private static final String TEST_ROOT = "MelsaRenSendTest";
    private static final String CONFIG_FILE = "send_test.properties";
    private static final Map<String, TestDir> TEST_DIRS = new HashMap<>();

    /** A type's folder and the most files it sends. */
    public static class TestDir {
        public final File dir;
        public final int limit;

        public TestDir(File dir, int limit) {
            this.dir = dir;
            this.limit = limit;
        }
    }

    private SendTestConfig() {
    }

    private static File getRoot() {
        return new File(Environment.getExternalStorageDirectory(), TEST_ROOT);
    }

    public static boolean isEnabled() {
        return getRoot().isDirectory();
    }

    /** Reads the test folders and their limits. */
    public static synchronized void init(Context context) {
        TEST_DIRS.clear();
        File root = getRoot();
        Properties limits = new Properties();
        File config = new File(root, CONFIG_FILE);
        if (config.isFile()) {
            try (InputStream in = new FileInputStream(config)) {
                limits.load(in);
            } catch (IOException e) {
                Logger.w(TAG, "init, read " + CONFIG_FILE + " failed: " + e.getMessage());
            }
        }
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                int limit = Integer.MAX_VALUE;
                try {
                    limit = Integer.parseInt(limits.getProperty(dir.getName() + ".limit", String.valueOf(limit)).trim());
                } catch (NumberFormatException e) {
                    Logger.w(TAG, "init, bad limit for " + dir.getName());
                }
                TEST_DIRS.put(dir.getName(), new TestDir(dir, limit));
            }
        }
        Logger.i(TAG, "init, test dirs " + TEST_DIRS.keySet());
    }

    public static Map<String, TestDir> getTestDirs() {
        return TEST_DIRS;
    }
}
