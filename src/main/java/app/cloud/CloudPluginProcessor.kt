/*
 * Base processor for cloud backup and restore. It tags work with a cloud source name and flag and
 * supplies CloudPluginFilter. prepareConfig rebuilds the cloud directory and points the backup dir
 * at its Data subfolder, so getBackupDir returns null until a non-blank cloud dir has been found.
 */
package app.cloud

import android.content.Context
import app.filter.FilterChain
import app.log.FileUtils2
import app.log.Logger
import cloud.CloudConfig
import com.oplus.backup.sdk.v2.host.process.BREngine
import plugin.process.AbsPluginProcessor
import java.io.File

open class CloudPluginProcessor(mContext: Context, brType: Int) : AbsPluginProcessor(mContext, brType) {
  private val context: Context = mContext
  private var backupPath: String? = null
  override fun getSource(): String = "CloudBackupRestore"

  override fun getSourceFlag(): Int = SOURCE_FLAG_FROM_CLOUD_BNR

  override fun prepareConfig() {
    // Logs the value left by any earlier call before that value is recomputed.
    Logger.x("AbsCloudPluginProcessor", "initBackupPath, mBackupPath=$backupPath")
    val path: String? = CloudConfig.getCloudDir(context)
    if (path != null && !path.isBlank()) {
      Logger.x("AbsCloudPluginProcessor", "initBackupPath, path = $path")
      // The directory is first passed to deleteFile, then recreated below if it is absent.
      FileUtils2.deleteFile(File(path))
      val pathFile = File(path)
      if (!pathFile.exists()) {
        // A mkdirs failure is only logged, and backupPath is still set below.
        if (!pathFile.mkdirs()) {
          Logger.e("AbsCloudPluginProcessor", "initBackupPath, pathFile.mkdirs failed!")
        }
      }
      backupPath = "$path${File.separator}$DEFAULT_DATA_DIR_NAME"
    }
    Logger.d("AbsCloudPluginProcessor", "initBackupPath: $backupPath")
  }

  override fun getBackupDir(): String? {
    return backupPath
  }

  override fun createFilterChain(): FilterChain {
    return CloudPluginFilter()
  }

  companion object {
    private const val DEFAULT_DATA_DIR_NAME = "Data"
    private const val SOURCE_FLAG_FROM_CLOUD_BNR = 8
  }
  /**
   * This block runs after the property initializers above, and only a BREngine instance gets
   * setSupportChildAlone(true).
   */
  init {
    val bREngine = brEngine
    if (bREngine is BREngine) {
      bREngine.setSupportChildAlone(true)
    }
  }
}
