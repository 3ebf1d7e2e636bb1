package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.provider.ContactsContract;

import com.ixlalor.plugins.contacts.ContactsBRService;
import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.host.BRPluginSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The plugin side of the host's Messenger protocol: the contacts service, driven step by step as
 * BRPluginProxy drives it (create, prepare, backup, end), loads the plugin its config names and
 * writes the contacts into the backup folder, answering each step and reporting progress.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginServiceProtocolTest {
    private final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();
    private Messenger service;
    private Messenger host;

    private Bundle step(int what, Bundle args) throws InterruptedException {
        Bundle obj = new Bundle();
        obj.putBundle("args", args);
        Message msg = Message.obtain(null, what, 1, 0, obj);
        msg.replyTo = host;
        try {
            service.send(msg);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        while (true) {
            Message reply = replies.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer to step " + what, reply);
            if (reply.what == what) {
                return ((Bundle) reply.obj).getBundle("return");
            }
            assertEquals("only progress comes between the steps", 3, reply.what);
        }
    }

    @Test
    public void contactsServiceRunsTheBackupStepsAndWritesTheVcf() throws Exception {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        VCardRoundTripTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "Anna", "Berg", new String[][]{
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+4912345", "data2", "2"}});
        HandlerThread thread = new HandlerThread("host");
        thread.start();
        host = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                replies.add(copy);
            }
        });
        ContactsBRService contacts = Robolectric.setupService(ContactsBRService.class);
        service = new Messenger(contacts.onBind(new Intent()));

        File root = Files.createTempDirectory("backup").toFile();
        Bundle config = new Bundle();
        config.putInt("br_type", 0);
        config.putString("backup_root_path", root.getAbsolutePath());
        config.putString("source", "BackupRestore");
        Bundle create = new Bundle();
        create.putBundle("config", config);
        create.putInt("br_type", 0);
        BRPluginConfig offered = null;
        for (BRPluginConfig c : BRPluginSource.getLocalBRPlugins(RuntimeEnvironment.getApplication())) {
            if ("1".equals(c.getUniqueID()) && c.getBackupClassName().endsWith("ContactsBackupPlugin")) {
                offered = c;
            }
        }
        create.putParcelableArray("plugins", new Bundle[]{offered.getBundle()});

        assertEquals("Contact", step(0, create).getString("backupFolder"));
        assertEquals(1, step(6, new Bundle()).getInt("max_count"));
        step(7, new Bundle());
        Bundle end = step(12, new Bundle());
        assertEquals(1, end.getInt("br_result"));
        assertEquals(1, end.getInt("completed_count"));
        String vcf = new String(Files.readAllBytes(new File(root, "Contact/contact.vcf").toPath()), StandardCharsets.UTF_8);
        assertTrue(vcf, vcf.contains("FN:Anna Berg") && vcf.contains("TEL;CELL:+4912345"));
        thread.quitSafely();
    }
}
