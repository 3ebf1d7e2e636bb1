/*
 * Lists the kinds of data that cannot be transferred in a bottom-sheet dialog, with a link to the
 * feedback screen. The init block builds items once from three index-aligned resource lists in the
 * companion, dropping rows that do not apply to this device or to showCloneAppData. Each
 * showDialog call builds a fresh COUIBottomSheetDialog whose RecyclerView adapter wraps that same
 * items list, and stores it in dialog so that dismissDialog and refreshDialog can reach it.
 * refreshDialog acts only while that dialog is showing, replacing it with a newly built one.
 */
package com.oplus.melsaren.activity.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.melsaren.activity.question.QuestionActivity
import com.realme.backuprestore.R
import handler.SettingsManager

class UnSupportTransferPanel(
    val activity: Activity,
    showCloneAppData: Boolean,
) {
    /**
     * Holds the most recently shown dialog; it is null until showDialog first runs and is not
     * cleared on dismissal.
     */
    private var dialog: COUIBottomSheetDialog? = null

    val items = ArrayList<ItemInfo>()
    /**
     * Points at the list inside the newest dialog and is reassigned on every createDialog call.
     */
    var recyclerView: RecyclerView? = null

    fun refreshDialog() {
        val d = dialog
        if (d != null && d.isShowing) {
            d.dismiss()
            showDialog()
        }
    }

    /**
     * Builds the dialog but does not show it; the adapter receives the items list object itself,
     * not a copy.
     */
    private fun createDialog(): COUIBottomSheetDialog {
        val localDialog =
            COUIBottomSheetDialog(activity, com.oplus.sauaar.R.style.DefaultBottomSheetDialog)
        val localContentView =
            activity.layoutInflater.inflate(R.layout.panel_unspport_phone_clone, null)
        val localRecyclerView = (localContentView.findViewById<View>(R.id.unSupportRecyclerView) as
            COUIRecyclerView).apply {
            this@UnSupportTransferPanel.recyclerView = this
            layoutManager = LinearLayoutManager(context)
            adapter = RecyclerViewAdapter(items)
        }

        val btnFinish =
            localContentView.findViewById<View>(R.id.btn_finish)?.apply {
                setOnClickListener {
                    // Reads the field when clicked, not the local dialog, so it closes whichever
                    // dialog showDialog stored last.
                    dialog?.dismiss()
                }
            }
        localContentView.findViewById<TextView>(R.id.faq_link)?.run {
            COUITextViewCompatUtil.setPressRippleDrawable(this)
            setOnClickListener {
                onFaqClick()
            }
        }

        localDialog.apply {
            setContentView(localContentView)
            // Hides the drag handle and lets the sheet open at its maximum height.
            dragableLinearLayout.dragView.visibility = View.INVISIBLE
            setIsShowInMaxHeight(true)
        }

        return localDialog
    }

    fun showDialog() {
        // A new dialog is built on every call, and the field is assigned only after show returns.
        val localDialog = createDialog()
        localDialog.show()
        this.dialog = localDialog
    }

    fun dismissDialog() {
        this.dialog?.apply {
            dismiss()
        }
    }

    /**
     * 跳转到问题反馈界面
     */
    private fun onFaqClick() {
        // The host activity serves as the launch context, and the extra isStartByFAQ is set to
        // true. Any exception from startActivity is logged at warning level instead of
        // propagating.
        val context = activity
        try {
            val intent = Intent(context, QuestionActivity::class.java)
            intent.putExtra("isStartByFAQ", true)
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.w(
                "ACTIVITY_EXTS",
                "startActivity Target :${QuestionActivity::class.java}, error: ${e.message}"
            )
        }
    }

    companion object {
        /**
         * These three lists run in parallel: index i of iconIds, titleIds and summaryIds forms one
         * row. They must stay six entries long and in the same order, since init picks rows by
         * index 2, 3 and 4.
         */
        val iconIds = listOf(
            R.drawable.unsupport_hardware_icon,
            R.drawable.unsupport_safe_icon,
            R.drawable.unsupport_app_data_icon,
            R.drawable.unsupport_other_app_data,
            R.drawable.unsupport_clone_app_data_icon,
            R.drawable.unsupport_clone_system_icon
        )
        /**
         * Mutable and shared by every instance, so the index-2 swap made in init stays in place
         * for all later panels in the process.
         */
        val titleIds = ArrayList<Int>().apply {
            add(R.string.hardware_data)
            add(R.string.data_about_security)
            add(R.string.partial_app_data)
            add(R.string.backup_item_app_data_title)
            add(R.string.app_per_data_title)
            add(R.string.system_clone_data)
        }
        val summaryIds = ArrayList<Int>().apply {
            add(R.string.phone_card_etc)
            add(R.string.security_exact_data)
            add(R.string.unsupported_item_tip_3_detail_1)
            add(R.string.backup_item_app_data_des)
            add(R.string.app_per_data_desc)
            add(R.string.unsupported_item_tip_4_detail)
        }
    }


    init {
        if (DeviceUtilCompat.getProxy().isTabletLayoutAllowed()) {
            //替换第三项的标题和描述为系统应用数据
            summaryIds[2] = R.string.unsupport_system_app_data
            titleIds[2] = R.string.unsupport_system_app_data_title
        }
        // For example, on a non-tablet device where isTabletLayoutAllowed is false and
        // showCloneAppData is false, row 0 is kept and rows 3 and 4 are skipped. That leaves four
        // rows: 0, 1, 2 and 5.
        for (i in iconIds.indices) {
            //平板无NFC硬件不显示硬件数据项
            if (R.drawable.unsupport_hardware_icon == iconIds[i] && DeviceUtilCompat.isTablet()
                && !activity.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                continue
            }
            // Row 3 appears only when tablet layout is allowed, and even then it is dropped when
            // the SettingsManager count is 0 while showCloneAppData is true.
            if (3 == i && (!DeviceUtilCompat.getProxy().isTabletLayoutAllowed()
                || (SettingsManager.getInstance().count == 0 && showCloneAppData))) {
                continue
            }
            // Row 4 appears only when the caller passes showCloneAppData as true.
            if (4 == i && !showCloneAppData) {
                continue
            }
            items.add(ItemInfo(iconIds[i], titleIds[i], summaryIds[i]))
        }
    }

    /**
     * Holds drawable and string resource ids, which are resolved only when a row is bound.
     */
    class ItemInfo(val imageId: Int, val titleId: Int, val summaryId: Int)

    class RecyclerViewAdapter(itemList: List<ItemInfo>) :
        RecyclerView.Adapter<RecyclerViewAdapter.VH>() {

        var items: List<ItemInfo> = itemList

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.icon.setImageResource(item.imageId)
            holder.title.setText(item.titleId)
            holder.summary.setText(item.summaryId)
        }

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The row layout must contain these ids with these view types, or the casts throw when
             * a holder is created.
             */
            val icon = itemView.findViewById<View>(R.id.panel_item_icon) as ImageView
            val title = itemView.findViewById<View>(R.id.panel_item_title) as TextView
            val summary = itemView.findViewById<View>(R.id.panel_item_summary) as TextView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_unsupport_item_description, parent, false)
            )
        }

        /**
         * The row count follows the list handed in at construction, which here is the panel's
         * items.
         */
        override fun getItemCount(): Int {
            return items.size
        }
    }
}
