/*
 * Holds a recorded selection of types and packages plus metadata, and tests items against it.
 */
package app.util

import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import java.util.ArrayList

data class MelsaRenBreakResumeData(
    val breakResumeStartTime: Long,
    val imei: String?,
    val types: ArrayList<String>,
    val packages: ArrayList<String>,
    val transferAppDataPackages: ArrayList<String>,
    val isThirdAppDataAllow: Boolean
) {
    /**
     * Group ids 9 and 11 check packages, 10 checks transferAppDataPackages, and any other id
     * checks the item id against types.
     */
    fun isPackageAllowed(group: IPrepareGroupItem, item: IItem): Boolean {
        return when (group.id.toInt()) {
            9, 11 -> packages.contains(item.packageName)
            10 -> transferAppDataPackages.contains(item.packageName)
            else -> types.contains(item.id)
        }
    }
}
