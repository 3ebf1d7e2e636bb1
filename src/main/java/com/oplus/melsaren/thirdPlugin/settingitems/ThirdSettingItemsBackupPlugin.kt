/*
 * Backs up third-party setting items by collecting their results, serializing them to JSON and
 * writing one file under the engine's backup root. The host calls onCreate first, which stores the
 * engine config and sets the max count to 1. onPreview waits up to 3000 ms for the new phone's
 * config and estimates the size, and onPrepare fills the result list and builds the folder path.
 * onBackup then writes the file, blocking while paused. onPause, onContinue and onCancel only flip
 * flags and wake the pause lock, and onDestroy turns those flags into the result bundle.
 */
package com.oplus.melsaren.thirdPlugin.settingitems

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.log.Logger
import app.settingitem.ThirdSettingConfig
import com.google.gson.Gson
import com.oplus.backup.sdk.v2.common.host.BREngineConfig
import com.oplus.backup.sdk.v2.component.IPluginHandler
import com.oplus.backup.sdk.v2.component.plugin.BackupPlugin
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper
import stream.AppConfOutputStream
import java.io.File
import java.nio.charset.StandardCharsets

/**
 * 用于在备份阶段，将第三方设置项的数据保存到指定文件中
 */
class ThirdSettingItemsBackupPlugin : BackupPlugin() {
    companion object {
        private const val TAG = "SettingItemsBackupPlugin"
        private const val BACKUP_FILE_FOLDER = "ThirdSetting"
        private const val BACKUP_FILE_NAME = "third_setting_config"
        // 备份期间，等待新机设置项信息的最大等待时间，单位：ms
        private const val WAITING_TIMEOUT = 3000

        // 每个第三方设置项数据的预期size，用于在onPreview中估算预览数据大小
        private const val SIZE_PER_SETTING_ITEM = 100
    }

    /**
     * Filled once in onPrepare and read by onBackup; if it is empty, nothing is written and the
     * backup still counts as successful.
     */
    private val mThirdSettingItemResult = ArrayList<ThirdSettingItemResultEntity>()

    private lateinit var mBackupConfig: BREngineConfig
    /**
     * Set only by onPrepare, so onBackup must run after it for the file path to point into the
     * ThirdSetting folder.
     */
    private var mBackupPath: String? = null
    private var mIsPause = false
    private var mIsCancel = false
    private var mIsBackupSuccess = false
    /**
     * Always 1 after onCreate: all setting items together count as a single progress unit.
     */
    private var mMaxCount = 0

    /**
     * Only onPreview waits on this lock, and only with a timeout.
     */
    private val mWaitingNewPhoneConfigLock = Object()
    private val mPauseLock = Object()

    /**
     *  将字符串以UTF-8编码写入指定文件
     */
    private fun writeToFile(fileName: String, inputString: String): Boolean {
        // Returns false without opening a descriptor when either argument is empty.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(inputString)) {
            Logger.w(TAG, "writeToFile, string is empty! name = $fileName")
            return false
        }

        try {
            val bytes = inputString.toByteArray(StandardCharsets.UTF_8)
            // use closes the stream on both the early return and an exception, and the catch below
            // turns any failure, including one from getFileDescriptor, into false.
            AppConfOutputStream(getFileDescriptor(fileName)).use {
                it.write(bytes, 0, bytes.size)
                it.flush()
                return true
            }
        } catch (e: Exception) {
            Logger.w(TAG, "writeToFile exception. $e")
            return false
        }
    }

    override fun onBackup(bundle: Bundle) {
        Logger.d(TAG, "onBackup")
        // With results, success is whatever writeToFile returns; with none, the backup is marked
        // successful without writing anything.
        mIsBackupSuccess = if (!mThirdSettingItemResult.isEmpty()) {
            // 如果处于Pause状态，则阻塞在此
            synchronized(mPauseLock) {
                // The loop rechecks the flag after every wake-up, so only onContinue or onCancel,
                // which clear it before notifyAll, let the backup go on; an interrupt is logged
                // and the wait resumes.
                while (mIsPause)
                    try {
                        mPauseLock.wait()
                        Logger.d(TAG, "onBackup, pause lock")
                    } catch (e: InterruptedException) {
                        Logger.w(TAG, "onBackup, pause lock exception. e = $e")
                    }
            }
            Logger.d(TAG, "onBackup result size = ${mThirdSettingItemResult.size}")

            // Gson uses the @SerializedName keys, so each element is written with fields such as
            // uniqueId, desc and resultEntity.
            val resultJson = Gson().toJson(mThirdSettingItemResult)
            writeToFile(
                "$mBackupPath${File.separator}$BACKUP_FILE_NAME",
                resultJson
            )
        } else {
            Logger.w(TAG, "onBackup, result is empty")
            true
        }
    }

    override fun onCancel(bundle: Bundle) {
        Logger.d(TAG, "onCancel")
        // The flag is cleared before notifyAll so that a blocked onBackup leaves its loop;
        // mIsCancel itself is read only by onDestroy.
        mIsPause = false
        mIsCancel = true
        synchronized(mPauseLock) {
            mPauseLock.notifyAll()
            Logger.d(TAG, "onCancel, lock notifyAll")
        }
    }

    override fun onContinue(bundle: Bundle) {
        Logger.d(TAG, "onContinue")
        mIsPause = false
        synchronized(mPauseLock) {
            mPauseLock.notifyAll()
            Logger.d(TAG, "onContinue, lock notifyAll")
        }
    }

    override fun onCreate(
        context: Context,
        iPluginHandler: IPluginHandler,
        config: BREngineConfig
    ) {
        Logger.d(TAG, "onCreate")
        super.onCreate(context, iPluginHandler, config)
        mMaxCount = 1
        mBackupConfig = config
    }

    override fun onDestroy(bundle: Bundle): Bundle {
        val backupResult = Bundle()
        // 3：取消，1：成功，2：失败
        val brResult = when {
            mIsCancel -> 3
            mIsBackupSuccess -> 1
            else -> 2
        }
        ProgressHelper.putBRResult(backupResult, brResult)
        ProgressHelper.putMaxCount(backupResult, mMaxCount)
        val count = if (mIsBackupSuccess) mMaxCount else 0
        ProgressHelper.putCompletedCount(backupResult, count)
        return backupResult
    }

    override fun onPause(bundle: Bundle) {
        Logger.d(TAG, "onPause")
        // No notify is needed here, because onBackup checks the flag when it enters the pause
        // lock.
        mIsPause = true
    }

    override fun onPrepare(bundle: Bundle): Bundle {
        Logger.d(TAG, "onPrepare")
        // Collecting only into an empty list keeps a repeated onPrepare from adding the same items
        // twice.
        if (mThirdSettingItemResult.isEmpty()) {
            val settingItemsConfig = ThirdSettingConfig.instance.getSettingItemMap()
            val settingItemsResult = ThirdSettingConfig.instance.collectSettingItemResults(settingItemsConfig)
            mThirdSettingItemResult.addAll(settingItemsResult)
        } else {
            Logger.w(TAG, "can not get ")
        }
        // For a backup root R the folder is R/ThirdSetting, and onBackup writes
        // R/ThirdSetting/third_setting_config.
        mBackupPath = mBackupConfig.backupRootPath + File.separator + BACKUP_FILE_FOLDER
        val result = Bundle()
        result.putInt("max_count", mMaxCount)
        return result
    }

    override fun onPreview(bundle: Bundle): Bundle {
        Logger.d(TAG, "onPreview")
        // 新机设置项信息尚未就绪时，最多等待WAITING_TIMEOUT
        if (!ThirdSettingConfig.instance.isNewPhoneConfigReady()) {
            synchronized(mWaitingNewPhoneConfigLock) {
                try {
                    mWaitingNewPhoneConfigLock.wait(WAITING_TIMEOUT.toLong())
                } catch (e: InterruptedException) {
                    Logger.w(TAG, "onPreview exception. e = $e")
                }
            }
        }
        val settingItemsConfig = ThirdSettingConfig.instance.getSettingItemMap()!!
        if (settingItemsConfig.isEmpty()) {
            Logger.w(TAG, "onPreview. setting config is empty!")
        }
        val result = Bundle()
        // The size is the item count times 100, so a map of 12 items is reported as 1200.
        val estimateSize = settingItemsConfig.size * SIZE_PER_SETTING_ITEM
        ProgressHelper.putMaxCount(result, mMaxCount)
        ProgressHelper.putPreviewDataSize(result, estimateSize.toLong())
        return result
    }
}
