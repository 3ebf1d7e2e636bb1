/*
 * Callback that receives an ItemUpdateInfo each time an item changes.
 */
package foundation.selecteddata

interface ItemUpdateListener {
    fun onItemUpdate(info: ItemUpdateInfo)
}
