package report;

import app.backup.util.StatisticsHelper;
import com.oplus.foundation.BackupRestoreApplication;

/**
 * The old phone's end-of-send report: when the engine has ended every plugin, the event is
 * recorded with the app's statistics.
 */
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void reportAllEnd() {
        StatisticsHelper.reportEvent(BackupRestoreApplication.getGlobalContext(), "phone_clone_send_all_end");
    }
}
