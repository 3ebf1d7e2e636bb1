package app.cloud

import android.content.Context
import android.util.SparseArray
import plugin.process.AbsPluginProcessor

object ProcessorFactory {
  private val processorCache = SparseArray<AbsPluginProcessor>()

  /**
   * Gets a cached plugin processor instance for the specified backup or restore operation.
   *
   * @param context The context to be used
   * @param backupOrRestore The operation type, must be either 0 (backup) or 1 (restore)
   * @return An instance of AbsPluginProcessor
   * @throws IllegalArgumentException if backupOrRestore is not 0 or 1
   */
  @JvmStatic
  fun getProcessor(context: Context, backupOrRestore: Int): AbsPluginProcessor {
    // The operation type doubles as the cache key, so only 0 and 1 are accepted.
    require(backupOrRestore == 0 || backupOrRestore == 1)

    // The lock makes the lookup and insert atomic, so concurrent callers for the same type share
    // one processor instance.
    synchronized(processorCache) {
      return processorCache[backupOrRestore] ?: run {
        // The application context is cached instead of the caller's, so the long-lived processor
        // does not hold on to an activity.
        val applicationContext = context.applicationContext
        val newProcessor = when (backupOrRestore) {
          0 -> CloudBackupProcessor(applicationContext, backupOrRestore)
          else -> CloudRestoreProcessor(applicationContext, backupOrRestore)
        }
        processorCache.put(backupOrRestore, newProcessor)
        newProcessor
      }
    }
  }
}
