/*
 * Carries a partial update for one item: unset fields stay null, and itemState defaults to
 * getInvalidInt().
 */
package foundation.selecteddata

import app.extensions.getInvalidInt

data class ItemUpdateInfo(
    val itemType: String? = null,
    val itemState: Int = getInvalidInt(),
    val maxCount: Int? = null,
    val itemSubTitle: String? = null,
    val completeCount: Int? = null,
    val packageName: String? = null
)
