/*
 * Builds the list of apps to scan. Each user app found for mSource becomes an entry for user 0.
 * Any app whose package is also in the multi-app list gets a second entry for user 999. The
 * elapsed time and both counts are logged.
 */
package appscan

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompat
import com.oplus.melsaren.file.FileConstants
import app.log.Logger
import app.restore.ApplicationBRUtils
import app.scan.ProducerStage
import app.scan.TimeCostLogger

class AppFileProducer(var mSource: String = "MelsaRen") : ProducerStage<List<AppEntity>> {
    companion object {
        private const val TAG = "AppFileProducerImpl"
    }

    override suspend fun produce(scope: CoroutineScope): List<AppEntity> {
        Logger.a(TAG, "produce start")
        val start = SystemClock.elapsedRealtime()
        val appList =
            ApplicationBRUtils.getUserAppInfoList(FileConstants.globalContext, mSource)
        val cloneList = mutableListOf<AppEntity>()
        val clonePkgList = MultiAppManagerCompat.getInstance().getMultiAppList()
        val list = appList.map {
            val pkg = it.packageName
            // A null multi-app list yields no user-999 entries.
            if (clonePkgList != null && clonePkgList.contains(pkg)) {
                cloneList.add(AppEntity(pkg, 999))
            }
            AppEntity(pkg)
        }
        TimeCostLogger.logInfoTimeCost(
            TAG,
            "App File produce end, cloneList size=${cloneList.size}  appList:${list.size}",
            SystemClock.elapsedRealtime() - start
        )
        // Clone entries come first: apps a and b, with b cloned, give b/999, a/0, b/0.
        return cloneList + list

    }

    override fun close() {
        super.close()
    }

}
