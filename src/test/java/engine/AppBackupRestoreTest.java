package engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Looper;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.app.ApplicationBRPluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import backup.plugin.BackupRestorePlugin;

/**
 * J2/J3 apps: a local backup of an installed app through BREngine and the apps plugin service
 * (ApplicationBackupPlugin) copies its APK into Backup/App and names it in the backup's .conf; the
 * restore (ApplicationRestorePlugin) parses that APK and hands it to the package installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackupRestoreApplication.class, shadows = AppBackupRestoreTest.ShadowInstallSession.class)
public class AppBackupRestoreTest {
    private static final String PKG = "org.example.tinyapp";

    /** The system's side of a committed session: it reports the install as done (Robolectric sends no status). */
    @Implements(PackageInstaller.Session.class)
    public static class ShadowInstallSession extends ShadowPackageInstaller.ShadowSession {
        @Implementation
        protected void commit(IntentSender statusReceiver) {
            try {
                statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0,
                        new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the apps plugin (16) alone in a backup or restore session and waits for its end. */
    private static EngineBackupRestoreTest.Recorder run(BackupRestorePlugin processor, boolean restore, String... packages)
            throws InterruptedException {
        HashMap<String, PluginInfo> selected = new HashMap<>();
        for (PluginInfo info : processor.getPluginList()) {
            if ("16".equals(info.getUniqueID())) {
                Bundle params = new Bundle();
                params.putStringArray("app_packages", packages);
                info.setParams(params);
                selected.put("16", info);
            }
        }
        assertEquals("the apps plugin found from the manifest's meta-data", 1, selected.size());
        EngineBackupRestoreTest.Recorder recorder = new EngineBackupRestoreTest.Recorder();
        processor.getFilterChain().addFilterLast("recorder", recorder);
        processor.setSelectedPlugins(restore, selected);
        if (restore) {
            processor.restore();
        } else {
            processor.backup();
        }
        long deadline = System.currentTimeMillis() + 60_000;
        while (!recorder.allEnded.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("session did not end: " + recorder.order, System.currentTimeMillis() < deadline);
        }
        return recorder;
    }

    @Test
    public void appApkIsBackedUpAndHandedToTheInstaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(context, ApplicationBRPluginService.class);
        Intent bindIntent = new Intent().setComponent(component);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(bindIntent, component,
                Robolectric.setupService(ApplicationBRPluginService.class).onBind(bindIntent));

        // the installed app: a real (aapt-built) APK of 550 bytes
        File apk = new File(context.getCacheDir(), "installed/base.apk");
        apk.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/engine/tiny.apk")) {
            Files.copy(in, apk.toPath());
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PKG;
        packageInfo.versionCode = 3;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PKG;
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        packageInfo.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);

        BackupRestorePlugin backup = new BackupRestorePlugin(context, 0);
        backup.getBackupConfig();
        File root = new File(backup.getBackupRootPath());
        Bundle backedUp = run(backup, false, PKG).ended.get("16");

        File appFolder = new File(root.getParentFile().getParentFile(), "App");
        File backedUpApk = new File(appFolder, PKG + ".apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(backedUpApk.toPath()));
        assertEquals(PKG, new String(Files.readAllBytes(new File(appFolder, root.getName() + ".conf").toPath()),
                StandardCharsets.UTF_8).trim());
        assertEquals(1, backedUp.getInt("br_result"));

        // restore on a phone without the app: the installer gets a session for the APK
        shadowOf(context.getPackageManager()).deletePackage(PKG);
        // the system sends the result under the vendor permission the app's receiver requires
        shadowOf((Application) context).grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE");
        BackupRestorePlugin restore = new BackupRestorePlugin(context, 1);
        restore.setRootPath(root.getPath());
        Bundle ended = run(restore, true, backedUpApk.getPath()).ended.get("16");
        assertEquals("a package installer session got the APK", 1,
                context.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertEquals(ended.toString(), 1, ended.getInt("completed_count"));
        assertEquals(1, ended.getInt("br_result"));
    }
}
