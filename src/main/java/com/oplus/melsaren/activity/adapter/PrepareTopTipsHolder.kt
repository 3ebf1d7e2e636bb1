/*
 * Holds the prepare tips row binding that HeaderAdapter creates for PREPARE_HEADER, exposing its
 * check button.
 */
package com.oplus.melsaren.activity.adapter

import com.oplus.backuprestore.databinding.ItemProgressListToptipsLayoutBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder

class PrepareTopTipsHolder(dataBinding: ItemProgressListToptipsLayoutBinding) :
    DataViewHolder(dataBinding) {
    override val binding = dataBinding
}
