/*
 * Group row that also tracks preparation progress, total size and item count.
 */
package com.oplus.foundation.activity.adapter.bean

interface IPrepareGroupItem: IGroupItem {
    var totalSize: Long
    var itemCount: Int
    var prepareProgress: Int
    var isPrepareComplete: Boolean
    val isPrepareFailed: Boolean
}
