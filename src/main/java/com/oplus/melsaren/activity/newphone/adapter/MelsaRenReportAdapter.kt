/*
 * Renders a backup/clone report as a RecyclerView whose rows come from an AsyncListDiffer, with
 * each row's viewType choosing the holder made in onCreateViewHolder and the binding done in
 * onBindViewHolder. New rows arrive through the suspending submitList, which returns once the
 * differ has committed them. Group rows (type 1) and child rows (type 2) form visual blocks whose
 * rounded background is picked from their neighbours by getPositionInGroup. Group clicks go to the
 * listener from setItemClickListener, while the update and scan buttons start a network or
 * compatibility check.
 */
package com.oplus.melsaren.activity.newphone.adapter

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.snackbar.COUISnackBar
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.ItemChildMelsaRenReportBinding
import com.oplus.backuprestore.databinding.ItemParentMelsaRenReportBinding
import com.oplus.backuprestore.databinding.ItemMelsaRenReportCompatibilityScanBinding
import com.oplus.backuprestore.databinding.ItemMelsaRenReportDividerBinding
import com.oplus.backuprestore.databinding.ItemMelsaRenReportGroupTitleBinding
import com.oplus.backuprestore.databinding.ItemMelsaRenReportSummaryBinding
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IReportGroupItem
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder
import com.oplus.melsaren.activity.newphone.adapter.bean.ReportDataItem
import com.oplus.melsaren.activity.newphone.adapter.bean.ReportGroupItem
import com.oplus.melsaren.activity.newphone.adapter.viewholder.ChildItemViewHolder
import com.oplus.melsaren.activity.newphone.adapter.viewholder.GroupCompatibilityCheckViewHolder
import com.oplus.melsaren.activity.newphone.adapter.viewholder.GroupDividerViewHolder
import com.oplus.melsaren.activity.newphone.adapter.viewholder.GroupItemViewHolder
import com.oplus.melsaren.activity.newphone.adapter.viewholder.GroupSummaryViewHolder
import com.oplus.melsaren.activity.newphone.adapter.viewholder.GroupTitleViewHolder
import com.oplus.melsaren.activity.newphone.adapter.viewholder.SuccessGroupTipViewHolder
import com.oplus.melsaren.utils.DataBindingExt
import com.realme.backuprestore.R
import app.backup.util2.CompatibleUtils
import app.backup.util2.ModuleTypeHelper
import app.log.Logger
import app.log.ScreenUtil
import app.util.CompatCheckUtil
import app.util.RiskyAppUtil
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * notRecommendedAppList holds package names matched against child rows to choose their hint text,
 * and mIsThirdBackupData decides whether the summary row shows its extra hint.
 */
class MelsaRenReportAdapter(
    private val mContext: Context,
    private val notRecommendedAppList: List<String>,
    private val mIsThirdBackupData: Boolean,
    private val mIsThirdCloneAppSupport: Boolean
) : RecyclerView.Adapter<DataViewHolder>() {

    companion object {
        private const val TAG = "MelsaRenReportAdapter"

    }

    /**
     * Created on first use and bound to this adapter, so diff results are dispatched straight to
     * it. Its currentList is what every count, position and view type below is read from.
     */
    private val mDiffer: AsyncListDiffer<IItem> by lazy {
        AsyncListDiffer(
            this,
            ReportDataItemDiffCallback()
        )
    }

    /**
     * Stays null until setItemClickListener is called, and is invoked only for group rows whose
     * isGroupChecked is true.
     */
    private var itemClickListener: ((IGroupItem) -> Unit)? = null

    /** Resumes the caller of a submission a later one may supersede; the differ drops its callback. */
    private var mPendingResume: (() -> Unit)? = null

    /**
     * Indexes the differ's list directly, so an out-of-range position throws rather than returning
     * null.
     */
    fun getItem(position: Int): IItem? {
        return mDiffer.currentList[position]
    }

    override fun getItemCount(): Int {
        return mDiffer.currentList.size
    }

    /**
     * The id is just the position, so a row that moves gets a different id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Positions outside the list give -1, which matches no layout type here. This lets
        // getPositionInGroup probe position - 1 and position + 1 at either end of the list without
        // throwing.
        return if (position in 0 until itemCount) mDiffer.currentList[position].viewType else -1
    }

    /**
     * Types 1 and 2 are the group and child rows, which together make up one block of rows drawn
     * as a single card.
     */
    fun isGroupOrChildAt(position: Int): Boolean {
        return getItemViewType(position) == 1
                || getItemViewType(position) == 2
    }

    fun setItemClickListener(listener: (IGroupItem) -> Unit) {
        itemClickListener = listener
    }

    /**
     *
     * @param position Int
     * @return @IntRange(from = 1,to = 4) Int
     */
    fun getPositionInGroup(position: Int): Int {
        // Only the neighbours are inspected, not the row itself. For example, with rows [title,
        // group, child, divider], the group at index 1 has a title before it and a child after it,
        // so it gets 1. The child at index 2 has a group before it and a divider after it, so it
        // gets 3.
        val frontItemIsGroupOrChild: Boolean = isGroupOrChildAt(position - 1)
        val backItemIsGroupOrChild: Boolean = isGroupOrChildAt(position + 1)
        return if (frontItemIsGroupOrChild && backItemIsGroupOrChild) {
            //中间
            2
        } else if (frontItemIsGroupOrChild && !backItemIsGroupOrChild) {
            //最后一个
            3
        } else if (!frontItemIsGroupOrChild && backItemIsGroupOrChild) {
            //第一个
            1
        } else {
            //独立
            4
        }
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        // Recorded first so that both bind paths leave the holder knowing which row it currently
        // shows.
        holder.itemPosition = position
        when (holder) {
            is GroupTitleViewHolder -> {
                // Type 5 rows must implement IReportGroupItem, otherwise this cast throws.
                holder.binding.groupTitle.text =
                    (getItem(position) as IReportGroupItem).getDisplayTitle(mContext)
            }

            is GroupSummaryViewHolder -> {
                holder.binding.apply {
                    val itemData = getItem(position) as IReportGroupItem
                    timeText.text = itemData.getDisplayTitle(mContext)
                    resultSubtitle.text = itemData.getGroupTitle(mContext)
                    // The flag is fixed for the adapter's whole life, so the hint is only ever
                    // switched on here.
                    if (mIsThirdBackupData) {
                        thirdBackupHint.visibility = View.VISIBLE
                    }
                    // Runs the layout's binding expressions now, so a recycled row shows the new
                    // data in this frame.
                    executePendingBindings()
                }
            }

            is GroupItemViewHolder -> {
                val binding = holder.binding
                val itemData = getItem(position) as IReportGroupItem
                binding.apply {
                    selectedItemView.setPositionInGroup(getPositionInGroup(position))
                    // The item is bound and its expressions are executed before the visibility
                    // choices below. As a result, those explicit values are the ones left on
                    // screen.
                    item = itemData
                    executePendingBindings()

                    // State 10 shows only the subtitle, and state 13 shows the subtitle and may
                    // also show the update button. Every other state hides both.
                    when (itemData.state) {
                        10 -> {
                            reportItemSubtitle.visibility = View.VISIBLE
                            reportItemUpdateButton.visibility = View.GONE
                        }
                        13 -> {
                            val isRemoteAvailable = DeviceUtilCompat.getInstance().isRemotePackageAvailable()
                            // The update button appears only when the remote package is
                            // unavailable and RiskyAppUtil reports that the native architecture
                            // can be used.
                            if (isRemoteAvailable || !RiskyAppUtil.canUseNativeArch()) {
                                reportItemUpdateButton.visibility = View.GONE
                            } else {
                                reportItemUpdateButton.visibility = View.VISIBLE
                            }
                            reportItemSubtitle.visibility = View.VISIBLE
                            reportItemUpdateButton.text =  mContext.getString(R.string.app_update)
                        }
                        else -> {
                            reportItemUpdateButton.visibility = View.GONE
                            reportItemSubtitle.visibility = View.GONE
                        }
                    }
                }
            }

            is ChildItemViewHolder -> {
                val binding = holder.binding
                val itemData = getItem(position) as ReportDataItem

                binding.apply {
                    itemBackground.setPositionInGroup(getPositionInGroup(position))
                    setItem(itemData)
                    // Hidden first so a recycled holder does not keep the hint of the row it
                    // showed before.
                    itemTips.visibility = View.GONE
                    // A row counts as risky when its package name appears in the list given to the
                    // constructor.
                    val isRisky = notRecommendedAppList.contains(itemData.packageName)
                    val tips =
                        itemData.getNotRecommendedHint(mContext, isRisky)
                    // The hint is shown only when it is non-empty and ModuleTypeHelper treats the
                    // row's id as an app id.
                    if (tips.isNotEmpty() && ModuleTypeHelper.isAppId(itemData.id)) {
                        itemTips.text = tips
                        itemTips.visibility = View.VISIBLE
                        // Applies only to the last row in the whole list. Its layout height is set
                        // to the default child height, and the value named childHeightWithTips is
                        // passed as the text layout's top margin.
                        if (position == itemCount - 1) {
                            val childDefaultHeight = mContext.resources
                                .getDimensionPixelOffset(R.dimen.new_phone_clone_report_child_item_height)
                            val childHeightWithTips = mContext.resources.getDimensionPixelOffset(
                                R.dimen.report_item_margin_top
                            )
                            val newItemMarginBottom = mContext.resources
                                .getDimensionPixelOffset(R.dimen.new_report_item_margin_bottom)
                            ScreenUtil.setViewHeight(
                                holder.binding.itemLayout,
                                childDefaultHeight
                            )
                            ScreenUtil.setViewMarginTopBottom(
                                holder.binding.textLayout,
                                childHeightWithTips,
                                newItemMarginBottom
                            )
                        }
                    }
                    executePendingBindings()
                }
            }

            is GroupCompatibilityCheckViewHolder -> {
                val binding = holder.binding
                // The compatibility row is cast to the concrete ReportGroupItem, not just the
                // interface.
                val item = getItem(position) as ReportGroupItem
                binding.apply {
                    scanTitle.text = item.getDisplayTitle(mContext)
                    scanTips.text = item.getGroupTitle(mContext)
                    scanButton.text = mContext.getString(R.string.compatibility_scan_button_text)
                }
            }
        }
    }

    /**
     * An empty payload list means a full bind. Otherwise only group rows get a partial refresh of
     * their background position and rotate indicator, and other types keep their current binding.
     * Payloads come from ReportDataItemDiffCallback.getChangePayload when a matching group row's
     * contents change.
     */
    override fun onBindViewHolder(
        holder: DataViewHolder, position: Int,
        payloads: MutableList<Any?>
    ) {
        holder.itemPosition = position
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            when (holder) {
                is GroupItemViewHolder -> {
                    // The safe cast skips the refresh when the row at this position is not an
                    // IGroupItem.
                    val itemData = getItem(position) as? IGroupItem
                    itemData?.let {
                        holder.let {
                            //刷新分组item背景
                            holder.binding.apply {
                                selectedItemView.setPositionInGroup(getPositionInGroup(position))
                                DataBindingExt.bindRotateState(
                                    rotateView,
                                    itemData
                                )

                            }
                        }
                    }
                }

                else -> {
                    //do nothing
                }
            }
        }
    }



    /**
     * Type 1 makes a group holder, 2 a child, 4 a summary, 5 a title, 6 the compatibility scan and
     * 7 a success tip. Every other value, including 3 and -1, makes a divider. Click listeners are
     * attached once per holder and read whatever row is bound when the click happens.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DataViewHolder {
        val holder: DataViewHolder
        when (viewType) {
            1 -> {
                val binding = DataBindingUtil.inflate<ItemParentMelsaRenReportBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.item_parent_phone_clone_report, parent, false
                )

                val viewHolder = GroupItemViewHolder(binding)

                holder = viewHolder
                holder.itemView.setOnClickListener {
                    // The item is read from the binding at click time, so a recycled holder acts
                    // on its current row. Before the first bind the item is null and the click is
                    // ignored.
                    val groupItem = binding.item
                    if (groupItem != null) {
                        // The listener fires only for checked groups, but the log line below runs
                        // on every click that has an item.
                        if (groupItem.isGroupChecked) {
                            itemClickListener?.invoke(groupItem)
                        }
                        Logger.d(
                            TAG,
                            "onCreateViewHolder, click expand:" + groupItem.isGroupChecked +
                                    " childExpandState:" + groupItem.isExpandable()
                        )
                    }
                }
                viewHolder.binding.reportItemUpdateButton.setOnClickListener {
                    // 先判断网络是否可用
                    if (CompatibleUtils.isNetworkAvailable(mContext)) {
                        RiskyAppUtil.isUrlSupported(mContext)
                    } else {
                        // 创建 COUISnackBar
                        val tipSnackbar = COUISnackBar.make(
                            parent,
                            mContext.getString(R.string.no_network_tip),
                            3000
                        )
                        tipSnackbar.setOnAction(mContext.getString(R.string.system_setting)) {
                            try {
                                val intent = Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                                    // NEW_TASK lets startActivity work even when mContext is not
                                    // an Activity.
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                mContext.startActivity(intent)
                            } catch (e: Exception) {
                                Logger.w(
                                    TAG,
                                    "onClick startActivity ACTION_WIFI_SETTINGS failed:$e"
                                )
                            }
                        }
                        tipSnackbar.show()
                    }
                }
            }

            2 -> {
                val binding = DataBindingUtil.inflate<ItemChildMelsaRenReportBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.item_child_phone_clone_report, parent, false
                )
                holder = ChildItemViewHolder(binding)
            }

            4 -> {
                val binding = DataBindingUtil.inflate<ItemMelsaRenReportSummaryBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.item_phone_clone_report_summary, parent, false
                )
                holder = GroupSummaryViewHolder(binding)
            }

            5 -> {
                val binding = DataBindingUtil.inflate<ItemMelsaRenReportGroupTitleBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.item_phone_clone_report_group_title, parent, false
                )
                holder = GroupTitleViewHolder(binding)
            }

            6 -> {
                val binding =
                    DataBindingUtil.inflate<ItemMelsaRenReportCompatibilityScanBinding>(
                        LayoutInflater.from(mContext),
                        R.layout.item_phone_clone_report_compatibility_scan, parent, false
                    )
                holder = GroupCompatibilityCheckViewHolder(binding)
                // Each press logs and then calls CompatCheckUtil.startCompatCheck with the
                // adapter's context.
                holder.binding.scanButton.setOnClickListener {
                    Logger.d(TAG, "compatButton click")
                    CompatCheckUtil.startCompatCheck(mContext)
                }
            }
            7 ->{
                // The binding type is inferred from the holder's constructor, so the layout here
                // must match what SuccessGroupTipViewHolder expects.
                holder = SuccessGroupTipViewHolder(
                    DataBindingUtil.inflate(
                        LayoutInflater.from(mContext),
                        R.layout.item_phone_clone_success_group_tip,
                        parent,
                        false
                    )
                )
            }
            else -> {
                // Fallback for every unlisted view type, so unknown rows render as dividers rather
                // than failing.
                val binding = DataBindingUtil.inflate<ItemMelsaRenReportDividerBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.item_phone_clone_report_divider, parent, false
                )
                holder = GroupDividerViewHolder(binding)
            }
        }
        return holder
    }

    suspend fun submitList(
        data: List<IItem>,
        commitCallback: (() -> Unit)? = null
    ) {
        // Suspends until the differ has committed this list, so callers can rely on positions
        // reflecting the new data when this function returns. The commit callback runs before the
        // caller resumes. A call superseded by a later submission resumes without a commit.
        suspendCancellableCoroutine<Unit> { continuation ->
             mPendingResume?.invoke()
             // Guards against resuming twice, since the same resume may be reached both from the
             // commit callback and from a later submission.
             var resumed = false
             val resume = { if (!resumed) { resumed = true; continuation.resume(Unit, null) } }
             // After a commit, this still refers to a resume that has already run. The next
             // submission calls it again harmlessly because resumed is already true.
             mPendingResume = resume
             // AsyncListDiffer runs the commit callback right away when given the very list it
             // already holds, so that case returns without waiting for a diff.
             mDiffer.submitList(data) {
                // The callback runs before the resume, so its effects are already visible when
                // submitList returns.
                commitCallback?.invoke()
                resume()
            }
        }

    }
}
