/*
 * An UnTarFileTask whose shouldMigratePath always answers true; DelayUnTarManager creates five per
 * run, passing null as the count map.
 */
package untar

import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger

class DelayUnTarTask(
    mReceivedTarFilesQueue: ConcurrentLinkedDeque<UnTarFileTaskManager.UntarTask>,
    mWaitTarFileLock: Any,
    mUnTarFileCount: MutableMap<String, AtomicInteger>?
) : UnTarFileTask(mReceivedTarFilesQueue, mWaitTarFileLock, mUnTarFileCount) {
    override fun shouldMigratePath(): Boolean {
        return true
    }
}
