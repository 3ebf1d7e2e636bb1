package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.ixlalor.plugins.CallLog.CallLogBRService;
import com.ixlalor.plugins.contacts.ContactsBRService;
import com.ixlalor.plugins.opnote.OPNoteRestorePlugin;
import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.exsystemservice.appdata.AppDataService;
import com.oplus.exsystemservice.appdata.IOplusAppDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import com.oplus.foundation.BackupRestoreApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.filter.BaseFilter;
import app.filter.FilterChain;
import backup.plugin.BackupRestorePlugin;
import plugin.process.AbsPluginProcessor;

/**
 * Issue 7's run: a local backup through AbsPluginProcessor -> BREngine -> BRPluginProxy -> the
 * contacts and call log plugin services writes their files into the backup folder, and a restore
 * of that folder puts the data back into the (stand-in) providers; a filter of the chain sees
 * each plugin end and the session end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackupRestoreApplication.class)
public class EngineBackupRestoreTest {
    private Context context;
    private ContentResolver resolver;

    /** Records the events of a session and opens when the session has ended. */
    static class Recorder extends BaseFilter {
        final CountDownLatch allEnded = new CountDownLatch(1);
        final Map<String, Bundle> ended = new ConcurrentHashMap<>();
        final List<String> order = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void pluginStart(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, android.content.Context c) throws Exception {
            order.add("start " + p.getUniqueID());
            super.pluginStart(d, p, b, c);
        }

        @Override
        public void pluginEnd(FilterChain.FilterDispatcher d, PluginInfo p, Bundle b, android.content.Context c) throws Exception {
            order.add("end " + p.getUniqueID());
            ended.put(p.getUniqueID(), b);
            super.pluginEnd(d, p, b, c);
        }

        @Override
        public void allEnd(FilterChain.FilterDispatcher d, Bundle b, android.content.Context c) throws Exception {
            super.allEnd(d, b, c);
            allEnded.countDown();
        }
    }

    /** The note app's provider: counts two notes and records the methods asked of it. */
    public static class NoteProvider extends FakeContactsProvider {
        static final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            calls.add(method);
            Bundle result = new Bundle();
            result.putInt("KEY_RESTORE_COUNT", 2);
            return result;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakeContactsProvider.class, CallLog.AUTHORITY);
        bind(ContactsBRService.class);
        bind(CallLogBRService.class);
    }

    private void bind(Class<? extends Service> serviceClass) {
        Service service = Robolectric.setupService(serviceClass);
        ComponentName component = new ComponentName(context, serviceClass);
        Intent intent = new Intent().setComponent(component);
        IBinder binder = service.onBind(intent);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    private void addCall(String number, long date, int type) {
        ContentValues cv = new ContentValues();
        cv.put("number", number);
        cv.put("date", date);
        cv.put("duration", 42);
        cv.put("type", type);
        resolver.insert(CallLog.Calls.CONTENT_URI, cv);
    }

    private int count(android.net.Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static HashMap<String, PluginInfo> select(AbsPluginProcessor processor, String... ids) {
        HashMap<String, PluginInfo> selected = new HashMap<>();
        for (PluginInfo info : processor.getPluginList()) {
            for (String id : ids) {
                if (id.equals(info.getUniqueID())) {
                    selected.put(id, info);
                }
            }
        }
        assertEquals("plugins found from the manifest's meta-data", ids.length, selected.size());
        return selected;
    }

    private static void await(Recorder recorder) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!recorder.allEnded.await(20, TimeUnit.MILLISECONDS)) {
            // the service connections are delivered on the main looper
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("session did not end: " + recorder.order, System.currentTimeMillis() < deadline);
        }
    }

    @Test
    public void backupWritesPluginFilesAndRestoreReadsThemBack() throws Exception {
        VCardRoundTripTest.addContact(resolver, "Anna", "Berg", new String[][]{
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+4912345", "data2", "2"}});
        VCardRoundTripTest.addContact(resolver, "Bo", "Li", new String[][]{
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "555", "data2", "1"}});
        addCall("+4912345", 1_700_000_000_000L, CallLog.Calls.INCOMING_TYPE);
        addCall("555", 1_700_000_100_000L, CallLog.Calls.OUTGOING_TYPE);
        addCall("777", 1_700_000_200_000L, CallLog.Calls.MISSED_TYPE);

        BackupRestorePlugin backup = new BackupRestorePlugin(context, 0);
        backup.getBackupConfig();
        String root = backup.getBackupRootPath();
        Recorder backupRecorder = new Recorder();
        backup.getFilterChain().addFilterLast("recorder", backupRecorder);
        backup.setSelectedPlugins(false, select(backup, "1", "272"));
        backup.backup();
        await(backupRecorder);

        String vcf = new String(Files.readAllBytes(new File(root, "Contact/contact.vcf").toPath()), StandardCharsets.UTF_8);
        assertEquals(2, vcf.split("BEGIN:VCARD", -1).length - 1);
        String calls = new String(Files.readAllBytes(new File(root, "CallRecord/callrecord_backup.xml").toPath()), StandardCharsets.UTF_8);
        assertEquals(3, calls.split("<CALL_RECORDS", -1).length - 1);
        assertEquals(1, backupRecorder.ended.get("1").getInt("br_result"));
        assertEquals(1, backupRecorder.ended.get("272").getInt("br_result"));

        resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);

        BackupRestorePlugin restore = new BackupRestorePlugin(context, 1);
        restore.setRootPath(root);
        Recorder restoreRecorder = new Recorder();
        restore.getFilterChain().addFilterLast("recorder", restoreRecorder);
        restore.setSelectedPlugins(true, select(restore, "1", "272"));
        restore.restore();
        await(restoreRecorder);

        assertEquals(2, count(ContactsContract.RawContacts.CONTENT_URI));
        assertEquals(3, count(CallLog.Calls.CONTENT_URI));
        // the call log waits for the contacts it names (dependOn in its meta-data)
        assertTrue(restoreRecorder.order.toString(),
                restoreRecorder.order.indexOf("end 1") < restoreRecorder.order.indexOf("start 272"));
    }

    @Test
    public void aSessionStartedWhenTheLastOneEndsRunsToItsEnd() throws Exception {
        addCall("555", 1_700_000_100_000L, CallLog.Calls.OUTGOING_TYPE);
        BackupRestorePlugin backup = new BackupRestorePlugin(context, 0);
        backup.getBackupConfig();
        String root = backup.getBackupRootPath();
        AtomicBoolean first = new AtomicBoolean(true);
        // the end of the contacts session starts the call log one, as a screen may on allEnd
        Recorder recorder = new Recorder() {
            @Override
            public void allEnd(FilterChain.FilterDispatcher d, Bundle b, android.content.Context c) throws Exception {
                if (first.getAndSet(false)) {
                    backup.setSelectedPlugins(false, select(backup, "272"));
                    backup.backup();
                } else {
                    super.allEnd(d, b, c);
                }
            }
        };
        backup.getFilterChain().addFilterLast("recorder", recorder);
        backup.setSelectedPlugins(false, select(backup, "1"));
        backup.backup();
        await(recorder);

        assertTrue(recorder.order.toString(), recorder.ended.containsKey("272"));
        assertTrue(new File(root, "CallRecord/callrecord_backup.xml").exists());
    }

    @Test
    public void noteRestorePausedBeforeItStartsRunsWhenContinued() throws Exception {
        PackageInfo note = new PackageInfo();
        note.packageName = "com.ixlalor.note";
        shadowOf(context.getPackageManager()).installPackage(note);
        Robolectric.setupContentProvider(NoteProvider.class, "com.ixlalor.provider.Note");
        // the system's app-data service the copy sets file owners through (else each chmod waits 5 s for it)
        ShadowServiceManager.addBinderService(AppDataService.SERVICE_NAME, IOplusAppDataService.class, new AppDataService());
        NoteProvider.calls.clear();
        OPNoteRestorePlugin plugin = new OPNoteRestorePlugin();
        plugin.onCreate(context, VCardRoundTripTest.NO_HOST, new BREngineConfig());
        plugin.onPrepare(new Bundle());
        plugin.onPause(new Bundle());
        Thread restore = new Thread(() -> plugin.onRestore(new Bundle()));
        restore.start();
        // continued only once the restore waits (or has ended)
        while (restore.isAlive() && restore.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        plugin.onContinue(new Bundle());
        restore.join(10_000);

        assertTrue(NoteProvider.calls.toString(), NoteProvider.calls.contains("METHOD_RESTORE"));
        assertEquals(1, plugin.onDestroy(new Bundle()).getInt("br_result"));
    }
}
