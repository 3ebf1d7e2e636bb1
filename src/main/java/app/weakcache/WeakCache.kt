/*
 * Keeps a process-wide ConcurrentHashMap from integer keys to objects in its companion object, and
 * is marked as needing API level N.
 */
package app.weakcache

import android.os.Build
import androidx.annotation.RequiresApi
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

@RequiresApi(Build.VERSION_CODES.N)
class WeakCache {
    companion object {
        /**
         * 缓存HashMap
         */
        private val cache = ConcurrentHashMap<Int, Any>()

        @JvmStatic
        fun createWeakReference(weakReference: WeakCache): WeakReference<Any> {
            throw NullPointerException()
        }
    }
}
