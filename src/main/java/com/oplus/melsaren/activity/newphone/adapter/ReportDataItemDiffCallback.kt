/*
 * Decides for the report list's differ whether an old and a new row are the same row and whether
 * that row's contents changed, using rules chosen by viewType. Rows whose view types differ never
 * match. A matching group row with changed contents yields a payload, which lets the adapter
 * refresh only its background and rotate indicator.
 */
package com.oplus.melsaren.activity.newphone.adapter

import androidx.recyclerview.widget.DiffUtil
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.melsaren.activity.newphone.adapter.bean.ReportGroupItem

class ReportDataItemDiffCallback : DiffUtil.ItemCallback<IItem>() {

    override fun areItemsTheSame(
        oldItem: IItem,
        newItem: IItem
    ): Boolean {

        // Identity rules by type: group rows match on id and state, child rows on title, and
        // summary rows on finishTime. Title and tip rows match on state, types 6 and 3 always
        // match, and any other type never matches, so those rows are replaced instead of updated.
        if (oldItem.viewType == newItem.viewType) {
            val result = when (oldItem.viewType) {
                // Because state is part of a group row's identity, a state change becomes a
                // removal plus an insertion rather than an in-place change.
                1 -> {
                    (oldItem.id == newItem.id &&
                            oldItem.state == newItem.state)
                }
                2 -> {
                    oldItem.title == newItem.title
                }
                // Assumes every type 4 row is a ReportGroupItem, otherwise the cast throws.
                4 -> {
                    (oldItem as ReportGroupItem).finishTime == (newItem as ReportGroupItem).finishTime
                }
                5, 7 -> {
                    oldItem.state == newItem.state
                }
                6, 3-> {
                    true
                }
                else -> {
                    false
                }
            }
            return result
        }
        return false
    }

    override fun areContentsTheSame(
        oldItem: IItem,
        newItem: IItem
    ): Boolean {
        if (oldItem.viewType == newItem.viewType) {
            val result = when (oldItem.viewType) {
                // Any difference in counts, size, state or expand state counts as changed. An
                // expand-state change is then reported through getChangePayload.
                1 -> {
                    (oldItem.id == newItem.id &&
                            oldItem.completedCount == newItem.completedCount &&
                            oldItem.totalCount == newItem.totalCount &&
                            oldItem.state == newItem.state &&
                            oldItem.size == newItem.size &&
                            (oldItem as IGroupItem).isExpandable() == (newItem as IGroupItem).isExpandable())
                }
                6, 3 -> {
                    true
                }

                5, 7 -> {
                    oldItem.state == newItem.state
                }
                // A child's content compares id, size, package name and icon, but not its title,
                // which is already its identity.
                2 -> {
                    (oldItem.id == newItem.id &&
                            oldItem.size == newItem.size &&
                            oldItem.packageName == newItem.packageName &&
                            oldItem.iconResourceId == newItem.iconResourceId)
                }
                4 -> {
                    (oldItem as ReportGroupItem).summaryTitle == (newItem as ReportGroupItem).summaryTitle
                }
                else -> {
                    false
                }
            }
            return result
        }
        return false
    }

    /**
     * For group rows the payload is the new expand state. The adapter only checks that a payload
     * is present and reads the row itself. A null payload, used for every other type, makes the
     * adapter do a full rebind.
     */
    override fun getChangePayload(oldItem: IItem, newItem: IItem): Any? {
        if (oldItem.viewType == newItem.viewType) {
            return if (oldItem.viewType == 1) {
                (newItem as IGroupItem).isExpandable()
            } else {
                null
            }
        }
        return null
    }
}
