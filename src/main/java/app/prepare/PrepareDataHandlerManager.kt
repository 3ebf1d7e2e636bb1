/*
 * Keeps at most one prepare-data handler per prepare type, plus a set of types marked as saved. A
 * saved type pins its current handler: cacheHandler will not replace it and removeHandlerIfNeed
 * will not destroy it, while clearHandler destroys and drops it regardless. isProgressRunning is
 * true while any handler is cached, whether its type is saved or not.
 */
package app.prepare

import app.log.Logger
import com.oplus.foundation.activity.viewmodel.AbstractPrepareDataHandler

object PrepareDataHandlerManager {
  private val handlers: MutableMap<Int, AbstractPrepareDataHandler> = hashMapOf<Int, AbstractPrepareDataHandler>()
  private val savedHandlerIds: MutableSet<Int> = hashSetOf<Int>()

  fun changeHandlerSavedState(prePareType: Int, saved: Boolean) {
    Logger.a("PrepareDataHandlerManager", "changeHandlerSavedState:$saved")
    if (saved) {
      savedHandlerIds.add(prePareType)
    } else {
      savedHandlerIds.remove(prePareType)
    }
  }

  fun clearHandler(prePareType: Int) {
    handlers[prePareType]?.let { handler ->
      handler.destroy()
      handlers.remove(prePareType)
      Logger.a("PrepareDataHandlerManager", "clearHandler success")
    }
  }

  /**
   * Example: with type 1 saved and h1 cached, cacheHandler(1, h2) returns h1. With type 1 saved
   * and nothing cached, h2 is returned but not stored.
   */
  fun cacheHandler(prePareType: Int, handler: AbstractPrepareDataHandler): AbstractPrepareDataHandler {
    if (!savedHandlerIds.contains(prePareType)) {
      handlers[prePareType] = handler
    }
    return handlers[prePareType] ?: handler
  }

  fun isProgressRunning(): Boolean {
    val isRunning = handlers.isNotEmpty()
    Logger.a("PrepareDataHandlerManager", "isProgressRunning:$isRunning")
    return isRunning
  }

  fun removeHandlerIfNeed(prePareType: Int): Boolean {
    handlers[prePareType]?.let { handler ->
      if (!savedHandlerIds.contains(prePareType)) {
        handler.destroy()
        Logger.a("PrepareDataHandlerManager", "removeHandlerIfNeed success")
        handlers.remove(prePareType)
        return true
      }
    }
    Logger.a("PrepareDataHandlerManager", "removeHandlerIfNeed failed")
    return false
  }
}
