package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.host.BRPluginSource;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.PluginInfoRelationMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Plugin discovery: the services answering the plugin action, read from the manifest's meta-data. */
@RunWith(RobolectricTestRunner.class)
public class BRPluginSourceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BRPluginSource.clearAllPluginInfo();
    }

    private static PluginInfo find(List<PluginInfo> list, String id, String className) {
        for (PluginInfo info : list) {
            if (id.equals(info.getUniqueID()) && (className == null || className.equals(info.getClassName()))) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void backupListHoldsPluginsWithABackupClassAndTheIntentOfTheirService() {
        List<PluginInfo> backup = BRPluginSource.getPluginInfoList(context, 0, 1);
        PluginInfo calls = find(backup, "272", "com.ixlalor.plugins.CallLog.CallLogBackupPlugin");
        assertNotNull(calls);
        assertEquals("com.ixlalor.plugins.CallLog.CallLogBRService", calls.getIntent().getComponent().getClassName());
        assertEquals(context.getPackageName(), calls.getPackageName());
        assertEquals(9, calls.getSupportSourceFlag());
        assertTrue(calls.isParent());
        // the media plugin only restores
        assertNull(find(backup, "818020", null));
        assertNotNull(find(BRPluginSource.getPluginInfoList(context, 1, 1), "818020", "com.oplus.plugins.file.MediaFileRestorePlugin"));
    }

    @Test
    public void eachCallGetsItsOwnPluginInfos() {
        PluginInfo first = find(BRPluginSource.getPluginInfoList(context, 0, 1), "1", "com.ixlalor.plugins.contacts.ContactsBackupPlugin");
        first.setRootPath("/somewhere");
        PluginInfo second = find(BRPluginSource.getPluginInfoList(context, 0, 1), "1", "com.ixlalor.plugins.contacts.ContactsBackupPlugin");
        assertNull(second.getRootPath());
    }

    @Test
    public void configsAndDependenciesComeFromTheMetaData() {
        BRPluginConfig contacts = null;
        for (BRPluginConfig config : BRPluginSource.getLocalBRPlugins(context)) {
            if ("1".equals(config.getUniqueID()) && "com.ixlalor.plugins.contacts.ContactsBackupPlugin".equals(config.getBackupClassName())) {
                contacts = config;
            }
        }
        assertNotNull(contacts);
        assertEquals(1, contacts.getVersion());
        assertEquals("Contact", contacts.getBackupFolder());
        assertEquals(context.getPackageName(), contacts.getTargetPackage()[0]);
        assertTrue(PluginInfoRelationMap.getDependentMap().get("272").contains("1"));
        assertTrue(PluginInfoRelationMap.getBeDependentMap().get("1").contains("272"));
        BRPluginSource.clearAllPluginInfo();
        assertFalse(PluginInfoRelationMap.getDependentMap().containsKey("272"));
    }
}
