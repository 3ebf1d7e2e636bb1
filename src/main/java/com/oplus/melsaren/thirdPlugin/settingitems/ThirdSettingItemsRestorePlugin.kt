/*
 * Restores settings items from a file that a third party places under the restore root, as one
 * all-or-nothing unit. onCreate keeps the engine config, and onPrepare uses it to read the file
 * and report max_count. onRestore then parses the text as JSON into a list of
 * ThirdSettingItemResultEntity, hands the list to SettingItemsRestoreManager, reports failed items
 * and pushes progress. onDestroy returns the final result. maxCount, settingItemResultStr and
 * restoreSuccess are shared across these callbacks, so onPrepare has to run before onRestore, or
 * onRestore does nothing.
 */
package com.oplus.melsaren.thirdPlugin.settingitems

import android.content.Context
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.backup.sdk.v2.common.host.BREngineConfig
import com.oplus.backup.sdk.v2.component.IPluginHandler
import com.oplus.backup.sdk.v2.component.plugin.RestorePlugin
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper
import app.log.Logger
import app.settingitem.SettingItemsRestoreManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

class ThirdSettingItemsRestorePlugin : RestorePlugin() {
    companion object {
        private const val TAG = "SettingItemRestorePlugin"

        // 文件读取缓存大小
        private const val BUFFER_SIZE = 1024

        // 第三方备份文件夹名
        private const val RESTORE_FILE_FOLDER = "ThirdSetting"

        // 恢复文件名（无后缀名）
        private const val RESTORE_FILE_NAME = "third_setting_config"
    }

    // 待恢复数量
    private var maxCount = 0

    // 恢复结果
    private var restoreSuccess = false

    /**
     * Set in onCreate. onPrepare needs it to build the file path; when it is null nothing is read
     * and maxCount stays 0.
     */
    private var restorePlugin: BREngineConfig? = null

    /**
     * Raw file text read in onPrepare and parsed in onRestore. It is null when reading throws.
     */
    private var settingItemResultStr: String? = null

    override fun onCreate(context: Context?, handler: IPluginHandler?, pluginConfig: BREngineConfig?) {
        super.onCreate(context, handler, pluginConfig)
        Logger.i(TAG, "onCreate")
        restorePlugin = pluginConfig
    }

    /**
     * With a restore root of "/r" and "/" as separator, the path read is
     * "/r/ThirdSetting/third_setting_config". The bundle carries max_count as 0 or 1.
     */
    override fun onPrepare(param: Bundle?): Bundle? {
        Logger.i(TAG, "onPrepare")
        val result = Bundle()
        restorePlugin?.let { pluginConfig ->
            settingItemResultStr = readString(
                "${pluginConfig.getRestoreRootPath()}${File.separator}$RESTORE_FILE_FOLDER${File.separator}$RESTORE_FILE_NAME"
            )
            // An empty file counts the same as a failed read: maxCount stays 0, and both onRestore
            // and the progress report are skipped.
            if (!settingItemResultStr.isNullOrEmpty()) {
                maxCount = 1
                Logger.i(TAG, "onPrepare, resultStr:${settingItemResultStr}")
            } else {
                Logger.w(TAG, "onPrepare, result is null!")
            }
        } ?: let {
            Logger.w(TAG, "onPrepare plugin is null")
        }
        result.putInt("max_count", maxCount)
        return result
    }

    override fun onRestore(param: Bundle?) {
        Logger.i(TAG, "onRestore")
        // 如果第三方没配置third_setting_config，不处理
        if (maxCount > 0) {
            // The manager's return value decides success. Any exception from the Gson parse or
            // from the manager turns into false.
            restoreSuccess = try {
                val apkResultJson = settingItemResultStr
                val resultEntityList =
                    Gson().fromJson<ArrayList<ThirdSettingItemResultEntity>>(
                        apkResultJson,
                        object : TypeToken<ArrayList<ThirdSettingItemResultEntity>>() {}.type
                    )
                Logger.i(TAG, "onRestore. result:$resultEntityList")
                SettingItemsRestoreManager.getInstance().restoreToSettingProvider(resultEntityList)
            } catch (e: Exception) {
                false
            }
            //数据恢复完成调用上报失败项
            SettingItemsRestoreManager.getInstance().reportFailItems(true, SettingItemsRestoreManager.getInstance().failItemMap)
            // Progress is all or nothing: 1 of 1 on success, 0 of 1 on failure.
            Bundle().let { bundle ->
                ProgressHelper.putMaxCount(bundle, maxCount)
                ProgressHelper.putCompletedCount(bundle, if (restoreSuccess) maxCount else 0)
                getPluginHandler().updateProgress(bundle)
            }
        }
    }

    override fun onPause(param: Bundle?) {
        Logger.i(TAG, "onPause")
    }

    override fun onContinue(param: Bundle?) {
        Logger.i(TAG, "onContinue")
    }

    override fun onCancel(param: Bundle?) {
        Logger.i(TAG, "onCancel")
    }

    /**
     * Also runs when onRestore skipped its work; then it returns result 2 with max and completed
     * counts of 0.
     */
    override fun onDestroy(param: Bundle?): Bundle? {
        Logger.i(TAG, "onDestroy, success:$restoreSuccess")
        val bundle = Bundle()
        // 结果状态：1 成功，2 失败
        ProgressHelper.putBRResult(
            bundle,
            if (restoreSuccess) 1 else 2
        )
        ProgressHelper.putMaxCount(bundle, maxCount)
        ProgressHelper.putCompletedCount(bundle, if (restoreSuccess) maxCount else 0)
        return bundle
    }

    override fun onPreview(param: Bundle?): Bundle? {
        Logger.i(TAG, "onPreview")
        return null
    }

    /**
     * Opens the path through getFileDescriptor in read-only mode, copies it in 1024-byte chunks
     * and decodes the whole buffer as UTF-8. Any exception while opening or reading returns null
     * instead of a partial string.
     */
    private fun readString(filePath: String): String? {
        return try {
            var resultStr = ""
            FileInputStream(getFileDescriptor(filePath, ParcelFileDescriptor.MODE_READ_ONLY)).use { fs ->
                ByteArrayOutputStream().use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var length: Int
                    // length holds the byte count of each read, so only the filled part of the
                    // buffer is written. For example, a 2500-byte file is written as 1024, 1024
                    // and 452 bytes before read returns -1.
                    while (fs.read(buffer, 0, buffer.size).also { length = it } != -1) {
                        output.write(buffer, 0, length)
                    }
                    resultStr = output.toString(Charsets.UTF_8.name())
                }
            }
            resultStr
        } catch (e: Exception) {
            null
        }
    }
}
