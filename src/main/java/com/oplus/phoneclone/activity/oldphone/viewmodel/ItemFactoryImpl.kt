package com.oplus.phoneclone.activity.oldphone.viewmodel

import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.ProgressGroupItem
import com.oplus.melsaren.activity.base.bean.MelsaRenSendDataItem
import com.oplus.melsaren.activity.base.bean.SendProgressGroupItem
import app.itemmodel.ItemFactory

class ItemFactoryImpl: ItemFactory {

    override fun newGroupItem(
        id: String,
        defaultExpand: Boolean,
        creator: (String) -> IItem?
    ): IProgressGroupItem {
        // Every group built here is wrapped as a SendProgressGroupItem, and creator receives the
        // same id as the group.
        return SendProgressGroupItem(
            ProgressGroupItem(creator(id) ?: newItem(id), supportExpand = defaultExpand)
        )
    }

    override fun newChildItem(
        id: String,
        parent: IGroupItem?,
        childCreator: ((String, IGroupItem) -> IItem?)?
    ): IItem {
        // A supplied childCreator wins when there is a parent to hand it; otherwise the child is a
        // MelsaRenSendDataItem around a DataItem with that id.
        return parent?.let { childCreator?.invoke(id, it) } ?: MelsaRenSendDataItem(DataItem(id))
    }

}
