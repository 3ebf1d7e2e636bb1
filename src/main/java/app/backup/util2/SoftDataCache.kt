/*
 * Keeps objects by key through soft references, so the garbage collector may clear them under
 * memory pressure. getData can then return null for a key that was saved, while the key stays in
 * the map until removed or cleared.
 */
package app.backup.util2

import app.log.Logger
import java.lang.ref.SoftReference
import java.util.LinkedHashMap

object SoftDataCache {
    /** Callers reach the object as SoftDataCache.instance too (Java: a static field). */
    @JvmField
    val instance: SoftDataCache = this

    private val dataMap = LinkedHashMap<String, SoftReference<Any>>()

    fun getData(key: String):Any? {
        Logger.i("BigSizeDataHolder", "getData, key:$key value:${dataMap[key]?.get()?.hashCode()}")
        return dataMap[key]?.get()
    }

    fun saveData(key: String, data: Any) {
        // Saving under an existing key replaces the old reference.
        dataMap[key] = SoftReference(data)
        Logger.i("BigSizeDataHolder", "saveData, key:$key value:${dataMap[key]?.get()?.hashCode()}")
    }

    fun removeData(key: String) = dataMap.remove(key)

    fun clear() = dataMap.clear()

}
