/*
 * Holds the hot tips row binding that HeaderAdapter creates for any other view type, exposing its
 * ignore button.
 */
package com.oplus.melsaren.activity.adapter

import com.oplus.backuprestore.databinding.ItemHotTipsBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder

class ProgressTopTipsHolder(dataBinding: ItemHotTipsBinding) : DataViewHolder(dataBinding) {
    override val binding = dataBinding
}
