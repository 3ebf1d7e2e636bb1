/*
 * Collects per-package scan results. addApkInfo merges repeated reports for a package into one
 * ApkInfo, and addAppSizeBean keeps per-user size records in a concurrent set. Later passes change
 * those records in place. getFilteredApkInfos and getSelectedAppSizeJson then read the gathered
 * data, the first through the delegated PairedFilter. clear empties both stores so the object can
 * be reused.
 */
package appscan

import app.backup.util2.VersionUtils
import com.oplus.melsaren.file.FileConstants
import com.oplus.melsaren.file.scan.entity.ApkInfo
import com.oplus.melsaren.file.scan.entity.AppSizeBean
import com.oplus.melsaren.file.scan.fileloader.MediaFileScanResult
import kotlin.math.max
import app.log.Logger
import org.apache.mina.util.ConcurrentHashSet
import app.json.JsonUtils
import app.stats.AppStorageStats

/**
 * Every isPairable call goes to appPairedFilter. With the default NoOpPairedFilter, no entry
 * passes getFilteredApkInfos.
 */
class AppScanResult(appPairedFilter: PairedFilter = NoOpPairedFilter()) : PairedFilter by (appPairedFilter) {
    companion object {
        private const val TAG = "AppScanResult"
    }

    var timestamp: Long = 0
    val apkInfoMap = hashMapOf<String, ApkInfo>()
    private val appSizeBeans =  ConcurrentHashSet<AppSizeBean>()

    fun addApkInfo(apkInfo: ApkInfo) {
        // The map lock makes the read, merge and write for one package atomic against other
        // addApkInfo callers. Reads elsewhere in this class do not take it.
        synchronized(apkInfoMap) {
            var packageName = apkInfo.packageName
            val lastApk = apkInfoMap[packageName]
            // A repeat report keeps the larger code size, adds the two data sizes, and takes its
            // other fields from the new report. Stored 40, 10, 5 plus new 30, 7, 3 gives 40, 17,
            // 8.
            val newApk = lastApk?.let {
                val lastCodeSize = it.codeSize
                val currentCodeSize = apkInfo.codeSize
                val finalCodeSize = max(lastCodeSize, currentCodeSize)

                val currentDataDataSize = it.dataDataSize
                val newDataSize = apkInfo.dataDataSize
                val finalDataDataSize = currentDataDataSize + newDataSize


                val currentAndroidDataSize = it.androidDataSize
                val newAndroidDataSize = apkInfo.androidDataSize
                val finalAndroidDataSize = currentAndroidDataSize + newAndroidDataSize

                apkInfo.copy(
                    codeSize = finalCodeSize,
                    dataDataSize = finalDataDataSize,
                    androidDataSize = finalAndroidDataSize
                )
            } ?: apkInfo

            Logger.d("AppScanResult", "addApkInfo $newApk ")
            apkInfoMap[packageName] = newApk
        }

    }

    fun addAppSizeBean(appSizeBean: AppSizeBean) {
        Logger.d("AppScanResult", "addAppSizeBean $appSizeBean")
        appSizeBeans.add(appSizeBean)
    }

    fun applySdcardExtendSizes(result: MediaFileScanResult?) {
        result ?: return
        appSizeBeans.forEach {
            // The media size is looked up by package and user, so each user's copy of an app gets
            // its own value.
            it.sdcardExtendDataSize = result.getAppFolderMediaSize(it.packageName, it.userId)
        }
    }

    /**
     * For each flagged stats entry, the user-0 bean's dataDataSize replaces the flagged user's
     * bean value and is also added to the package's ApkInfo. User-0 data 500 and ApkInfo data 1000
     * give the flagged bean 500 and the ApkInfo 1500.
     */
    fun checkInvalidData(invalidStatsList: List<AppStorageStats>) {
        invalidStatsList.forEach { invalidStats ->
            val packageName = invalidStats.packageName
            val userId = invalidStats.userId
            val mainProfileBean = appSizeBeans.find {
                it.packageName == packageName && it.userId == 0
            }
            val dataBean = appSizeBeans.find {
                it.packageName == packageName && it.userId == userId
            }
            // Without a user-0 bean there is no reference size, so the whole entry is skipped,
            // ApkInfo included.
            if (mainProfileBean == null) return@forEach
            val deltaSize = mainProfileBean.dataDataSize.toLong()
            if (dataBean != null) {
                Logger.d(
                    TAG,
                    "checkInvalidData packageName$packageName userID:$userId , current dataDataSize:${dataBean.dataDataSize} target:$deltaSize"
                )
                dataBean.dataDataSize = deltaSize
            }
            // The ApkInfo gains the delta even when no bean exists for the flagged user.
            apkInfoMap[packageName]?.apply {
                Logger.d(
                    TAG,
                    "checkInvalidData packageName$packageName userID:$userId , current allDataSize:${allDataSize} target:${allDataSize + deltaSize}"
                )
                dataDataSize += deltaSize
            }
        }
    }

    fun getFilteredApkInfos(): Map<String, ApkInfo> {
        Logger.a(TAG, "mApkInfoList size  ${apkInfoMap.size} before filter")
        val pairedVersion = VersionUtils.getPairedVersion()

        Logger.d(TAG, "mApkInfoList pairedVersion : ${pairedVersion.serialize()}")
        // filter builds a new map, so apkInfoMap itself keeps the rejected packages.
        val result = apkInfoMap.filter {
            isPairable(it.value, pairedVersion, FileConstants.globalContext)
        }
        Logger.a(TAG, "mApkInfoList size  ${result.size} after filter")
        return result
    }

    fun getSelectedAppSizeJson(arrayList: ArrayList<String>,containDataList:ArrayList<String>): String? {
        val mAppSizeBeanList: ArrayList<AppSizeBean> = arrayListOf()
        for (entity in appSizeBeans) {
            // Beans for packages outside arrayList are left out. For selected packages outside
            // containDataList, resetSize is called on the stored bean itself, so the change stays
            // in appSizeBeans for later calls.
            if (arrayList.contains(entity.packageName)) {
                if (!containDataList.contains(entity.packageName)){
                    entity.resetSize()
                }
                mAppSizeBeanList.add(entity)
            }
        }

        val sb = StringBuilder().apply {
            append("\n")
            mAppSizeBeanList.forEach {
                append(it.toString()).append("\n")
            }
        }
        Logger.d("AppScanResult", "getSelectedAppSizeJson, mAppSizeBeanList:$sb")
        return JsonUtils.toJson(mAppSizeBeanList)
    }

    fun clear() {
        apkInfoMap.clear()
        appSizeBeans.clear()
    }

   override fun toString(): String {
       return buildString {
           append("AppScanResult(")
           append("\n")
           // Beans are grouped under their package's ApkInfo, so a bean whose package has no
           // ApkInfo entry never appears here.
           for((pkg,apkInfo) in apkInfoMap){
               append("-----------$pkg-----------")
               append("\n")
               append("APKInfo:")
               append(apkInfo)
               append("\n")
              val appSizeBeanFilterList =   appSizeBeans.filter {
                   it.packageName == pkg
               }
               appSizeBeanFilterList.forEach {
                   append("AppSizeBean:")
                   append(it)
                   append("\n")
               }
           }
           append(")")
       }
    }
}
