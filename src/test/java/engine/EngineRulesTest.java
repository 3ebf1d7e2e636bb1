package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.common.utils.DateUtil;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.BackupRestoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.filter.BaseFilter;
import app.filter.DefaultFilterChain;
import app.filter.FilterChain;
import backup.plugin.BackupRestorePlugin;
import plugin.process.AbsPluginProcessor;

/**
 * The rules the local backup and restore rest on: which plugins a session may run, where a new
 * backup goes, and how connection states travel through the filter chain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackupRestoreApplication.class)
public class EngineRulesTest {

    private static PluginInfo plugin(String id, int supportSourceFlag) {
        PluginInfo info = new PluginInfo();
        info.setUniqueID(id);
        info.setSupportSourceFlag(supportSourceFlag);
        return info;
    }

    @Test
    public void aSessionKeepsOnlyPluginsSupportingEveryBitOfItsSource() {
        CopyOnWriteArrayList<PluginInfo> plugins = new CopyOnWriteArrayList<>();
        plugins.add(plugin("local+clone", 0b011));
        plugins.add(plugin("clone only", 0b010));
        plugins.add(plugin("local only", 0b001));
        plugins.add(plugin("none", 0));

        AbsPluginProcessor.filterPluginsBySourceFlag(plugins, 0b001);

        List<String> kept = new ArrayList<>();
        for (PluginInfo info : plugins) {
            kept.add(info.getUniqueID());
        }
        assertEquals(List.of("local+clone", "local only"), kept);
    }

    @Test
    public void aNewBackupNeverGoesIntoATimestampFolderThatHoldsFiles() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File data = new File(SDCardUtils.getBackupStoragePath(), "Data");
        long now = System.currentTimeMillis();
        Set<String> taken = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            File dir = new File(data, DateUtil.formatTime(now + 1000L * i));
            assertTrue(dir.mkdirs() || dir.isDirectory());
            assertTrue(new File(dir, "Contact").createNewFile());
            taken.add(dir.getAbsolutePath());
        }

        String root = new BackupRestorePlugin(context, 0).getBackupConfig().getBackupRootPath();

        assertFalse(root + " is an earlier backup", taken.contains(root));
        assertEquals(data.getAbsolutePath(), new File(root).getParent());
        String[] inside = new File(root).list();
        assertTrue(inside == null || inside.length == 0);
    }

    /** Records the connection events a filter of the chain sees. */
    static class StateRecorder extends BaseFilter {
        final List<String> seen;
        final String name;

        StateRecorder(String name, List<String> seen) {
            this.name = name;
            this.seen = seen;
        }

        @Override
        public void onMtpConnectionChanged(FilterChain.FilterDispatcher d, int oldState, int newState, Context c) throws Exception {
            seen.add(name + " mtp " + oldState + "->" + newState);
            super.onMtpConnectionChanged(d, oldState, newState, c);
        }

        @Override
        public void onConnectionStateChanged(FilterChain.FilterDispatcher d, int state, Map<String, Object> extra, Context c) throws Exception {
            seen.add(name + " state " + state);
            super.onConnectionStateChanged(d, state, extra, c);
        }
    }

    @Test
    public void usbAndMtpStatesReachEveryFilterAsMtpChangesOtherStatesAsConnectionStates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        DefaultFilterChain chain = new DefaultFilterChain();
        chain.addFilterLast("first", new StateRecorder("first", seen));
        chain.addFilterLast("second", new StateRecorder("second", seen));

        chain.onMtpConnectionStateChanged(1, 2, context);
        chain.onUsbStateChanged(2, 0, context);
        chain.onCustomCommand(5, null, context);

        assertEquals(List.of("first mtp 1->2", "second mtp 1->2",
                "first mtp 2->0", "second mtp 2->0",
                "first state 5", "second state 5"), seen);
    }
}
