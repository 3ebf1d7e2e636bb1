/*
 * Pairs an item with the source number AppIconFetcher switches on.
 */
package app.util

import com.oplus.foundation.activity.adapter.bean.IItem

data class PackageUrl(
    val item: IItem,
    val source: Int
)
