/*
 * Turns backup and restore list items into view state through data-binding adapters, covering
 * rotate arrows, result animations, dividers, icons, check boxes and card backgrounds. Each
 * adapter checks which item interface it was given (prepare, progress, report or detail group) and
 * picks a visibility, resource or colour from that. Icons go through one shared, lazily built
 * image loader. That loader keeps only a memory cache, which clearImageCache empties.
 * bindItemState shares a caller-owned list of item ids across calls, so each item's result
 * animation plays once and later binds show a static image.
 */
package com.oplus.melsaren.utils

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import app.backup.util2.ModuleTypeHelper
import coil.ComponentRegistry
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.CachePolicy
import com.airbnb.lottie.LottieAnimationView
import com.coui.appcompat.checkbox.COUICheckBox
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.rotateview.COUIRotateView
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.adapter.LottieAnimationHelper
import com.oplus.foundation.activity.adapter.bean.IDetailGroupItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.IReportGroupItem
import com.oplus.foundation.activity.view.CardSelectedItemView
import com.realme.backuprestore.R
import app.itemmodel.isCompleteAndSuccess
import app.itemmodel.needShowLoadIcon
import app.log.Logger
import app.util.AppIconFetcher
import app.util.PackageUrl

object DataBindingExt {
    /**
     * Built on first use with the application context. Disk and network caching are off, so after
     * clearImageCache every icon is fetched again. The default app icon serves as both placeholder
     * and error image, and AppIconFetcher is registered to handle PackageUrl data.
     */
    val imageLoader: ImageLoader by lazy {
        ImageLoader.Builder(BackupRestoreApplication.getAppContext())
            .placeholder(ContextCompat.getDrawable(BackupRestoreApplication.getAppContext(), R.drawable.sym_def_app_icon))
            .error(ContextCompat.getDrawable(BackupRestoreApplication.getAppContext(), R.drawable.sym_def_app_icon))
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.DISABLED)
            .networkCachePolicy(CachePolicy.DISABLED)
            .componentRegistry(ComponentRegistry.Builder().add(AppIconFetcher(BackupRestoreApplication.getAppContext()), PackageUrl::class.java).build())
            .build()
    }

    @BindingAdapter("rotateState")
    @JvmStatic
    fun bindRotateState(view: COUIRotateView, rotateState: IGroupItem) {
        // Prepare-stage groups never show the arrow, whatever their check state.
        if (rotateState is IPrepareGroupItem) {
            view.visibility = View.GONE
            return
        }

        // Visibility is set before the test below, so the arrow animates open only when the group
        // is both checked and expandable. An unchecked group gets the collapse animation while
        // hidden.
        view.visibility = if (rotateState.isGroupChecked) View.VISIBLE else View.GONE
        if (rotateState.isExpandable() && view.visibility == View.VISIBLE) {
            view.startExpandAnimation()
        } else {
            view.startCollapseAnimation()
        }
    }

    @BindingAdapter("rotateDetailState")
    @JvmStatic
    fun bindRotateDetailState(view: COUIRotateView, rotateDetailState: IDetailGroupItem) {
        // Detail groups always show the arrow, so the visibility test below always passes and
        // isExpandable alone decides the animation.
        view.visibility = View.VISIBLE
        if (rotateDetailState.isExpandable() && view.visibility == View.VISIBLE) {
            view.startExpandAnimation()
        } else {
            view.startCollapseAnimation()
        }
    }

    @BindingAdapter(value = ["itemState", "needPlayAnimationList"], requireAll = true)
    @JvmStatic
    fun bindItemState(view: LottieAnimationView, itemState: IGroupItem, needPlayAnimationList: ArrayList<String>) {
        // The list holds ids whose animation has already played, and an id missing from it means
        // the animation is still due. For example, the first successful bind of id "5" plays the
        // animation and adds "5". The next bind of that item sets success_result instead.
        val needPlayAnimation = !needPlayAnimationList.contains(itemState.id)
        // When isGroupCheckable is true the view shows a result, and any state that
        // isCompleteAndSuccess rejects is shown as failure.
        if (itemState.isGroupCheckable) {
            view.visibility = View.VISIBLE
            if (isCompleteAndSuccess(itemState)) {
                if (needPlayAnimation) {
                    // 加载成功动画
                    LottieAnimationHelper.playSuccessAnim(view)
                    needPlayAnimationList.add(itemState.id)
                } else {
                    view.setImageResource(R.drawable.success_result)
                }

            } else {
                if (needPlayAnimation) {
                    // 加载失败动画
                    LottieAnimationHelper.playFailureAnim(view)
                    needPlayAnimationList.add(itemState.id)
                } else {
                    view.setImageResource(R.drawable.failure_result)
                }
            }
        } else {
            if (needShowLoadIcon(itemState)) {
                view.visibility = View.VISIBLE
                LottieAnimationHelper.playWaitAnim(view)
            } else {
                // Only a visible view is cleared and hidden, so repeated binds of an idle item
                // change nothing.
                if (view.visibility == View.VISIBLE) {
                    view.clearAnimation()
                    view.visibility = View.GONE
                }
            }
        }
    }

    @BindingAdapter("dividerState")
    @JvmStatic
    fun bindDividerState(view: View, dividerState: IGroupItem) {
        // The divider shows only for a prepare-stage group whose preparation failed.
        view.visibility =
            if (dividerState is IPrepareGroupItem && dividerState.isPrepareFailed) View.VISIBLE else View.GONE
    }

    @BindingAdapter(value = ["itemSrc", "appSrc"], requireAll = false)
    @JvmStatic
    fun bindItemSrc(
        view: ImageView,
        item: Any?,
        source: Int
    ) {
        // A value that is not an IItem, including null, leaves the image view untouched.
        if (item is IItem) {
            // Module and launcher icon resources are looked up from the item id parsed with toInt,
            // so a non-numeric id throws NumberFormatException. A report group gets 0 when its
            // report is visible or its state equals 10.
            val iconResourceId: Int = when (item) {
                is IPrepareGroupItem -> ModuleTypeHelper.getModuleIconRes(item.id.toInt())
                is IProgressGroupItem -> ModuleTypeHelper.getLauncherIconRes(item.id.toInt())
                is IReportGroupItem -> {
                    if (item.isReportVisible || item.state == 10) {
                        0
                    } else {
                        ModuleTypeHelper.getLauncherIconRes(item.id.toInt())
                    }
                }
                else -> 0
            }

            // Zero means no module icon applies; then a positive iconResourceId on the item wins,
            // otherwise the icon is fetched by PackageUrl with the given source.
            if (iconResourceId != 0) {
                imageLoader.enqueue(ImageRequest.Builder(view.context).data(iconResourceId).target(view).build())
            } else {
                val data: Any =
                    if (item.iconResourceId > 0) item.iconResourceId else PackageUrl(item, source)
                imageLoader.enqueue(ImageRequest.Builder(view.context).data(data).target(view).build())
            }
        }
    }

    @BindingAdapter("checkState")
    @JvmStatic
    fun bindCheckState(checkBox: COUICheckBox, checkState: IItem) {
        // Prepare and detail groups pass their childCount straight through as the checkbox state.
        // Other items map checked to 2 and unchecked to 0.
        checkBox.setState(
            when (checkState) {
                is IPrepareGroupItem -> checkState.childCount
                is IDetailGroupItem -> checkState.childCount
                else -> if (checkState.isChecked) 2 else 0
            }
        )
        checkBox.visibility = if (checkState.isSupportChecked) View.VISIBLE else View.GONE
        // An item with no data still shows the box when it supports checking, but the box is
        // disabled.
        checkBox.isEnabled = !checkState.isNoData
    }

    @BindingAdapter("backgroundState")
    @JvmStatic
    fun bindBackgroundState(view: CardSelectedItemView, iItem: IItem) {
        // The pressed card colour is used when: a prepare group is complete and has children, a
        // detail group has children, or a checkable item is checked. Items that do not support
        // checking always get the pressed colour.
        val normalColor = com.oplus.sauaar.R.attr.couiColorCardBackground
        if (iItem is IPrepareGroupItem) {
            view.refreshCardBg(COUIContextUtil.getAttrColor(view.context, if (iItem.isPrepareComplete && iItem.childCount != 0) com.oplus.sauaar.R.attr.couiColorCardPressed else normalColor))
        } else if (iItem is IDetailGroupItem) {
            view.refreshCardBg(COUIContextUtil.getAttrColor(view.context, if (iItem.childCount != 0) com.oplus.sauaar.R.attr.couiColorCardPressed else normalColor))
        } else if (iItem.isSupportChecked) {
            view.refreshCardBg(COUIContextUtil.getAttrColor(view.context, if (iItem.isChecked) com.oplus.sauaar.R.attr.couiColorCardPressed else normalColor))
        } else {
            view.refreshCardBg(COUIContextUtil.getAttrColor(view.context, com.oplus.sauaar.R.attr.couiColorCardPressed))
        }
    }

    @JvmStatic
    fun clearImageCache() {
        Logger.i("DataBindingExt", "clearImageCache")
        // Only the memory cache is cleared, because the loader was built with disk caching
        // disabled.
        imageLoader.memoryCache.clear()
    }
}
