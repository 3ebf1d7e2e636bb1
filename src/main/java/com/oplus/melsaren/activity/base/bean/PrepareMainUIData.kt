/*
 * Holds the values behind a data-preparation summary (selected size, space checks, estimated time
 * and button flags) and turns them into display text, colours and visibility values. Being
 * Parcelable, the whole state can be written to a Parcel. The tip text chooses among three cases
 * in order: local space short, paired-side space short, otherwise an estimated time. getTipColor
 * uses the same two space checks but only once loadFinish is true, and the size helpers all read
 * selectTotalSize.
 */
package com.oplus.melsaren.activity.base.bean

import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import com.coui.appcompat.contextutil.COUIContextUtil
import com.realme.backuprestore.R
import app.extensions.getInvalidLong
import kotlinx.parcelize.Parcelize
import app.log.SizeFormatter
import sizecheck.SizeChecks
import app.backup.util2.VersionUtils

@Parcelize
data class PrepareMainUIData(
    var selectTotalSize: Long = getInvalidLong(),
    var checkSizeState: Int = 0,
    var minSizeRequired: Long = 0,
    var sizePairedRequired: Long = 0,
    var previewTimeMills: Long = 0,
    var startBtnEnable: Boolean = false,
    var loadFinish: Boolean = false,
    var isSelectAll: Boolean = false,
    var needShowResume: Boolean = false
) : Parcelable {

    /**
     * Shows the formatted size only when selectTotalSize is non-negative and loading is done. For
     * example, 0 with loadFinish true still shows a size, while -1 or an unfinished load falls
     * back to the preparing text.
     */
    fun getSelectedSizeText(context: Context): String {
        return if (selectTotalSize > -1 && loadFinish) {
            context.getString(
                R.string.selected_size,
                SizeFormatter.formatSizeDefault(context, selectTotalSize)
            )
        } else {
            context.getString(R.string.preparing_data)
        }
    }

    /**
     * The local check is tried first, so when both sides are short only the local tip appears.
     * Either space branch returns null if its VersionUtils call returns null, because ?.run then
     * skips the block; the time branch never returns null.
     */
    fun getTipSpannable(context: Context): SpannableString? {
        val spannableString = when {
            SizeChecks.isLocalNotEnough(this) -> {
                // 提示本机剩余空间不足
                VersionUtils.getLocalVersion()?.run {
                    // The shortfall is minSizeRequired minus the availableSize of the object
                    // returned by getLocalVersion(). The span from 0 to length colours the whole
                    // message red.
                    val requireSize = minSizeRequired - availableSize
                    SpannableString(
                        context.getString(
                            R.string.phone_clone_local_size_not_enough_tips,
                            SizeFormatter.formatSizeWithUnit(context, requireSize, true)
                        )
                    ).apply {
                        setSpan(ForegroundColorSpan(Color.RED), 0, length, 0)
                    }
                } // ~ VersionUtils.getLocalVersion()?.run
            }

            SizeChecks.isPairedNotEnough(this) -> {
                // 提示对端剩余空间不足，所需空间不超过已选数据大小
                VersionUtils.getPairedVersion()?.run {
                    // The shortfall is capped at selectTotalSize. For example, 5 GB required, 1 GB
                    // free on the paired side and 3 GB selected gives min(4, 3) = 3 GB in the tip.
                    val requireSize = (sizePairedRequired - availableSize).coerceAtMost(selectTotalSize)
                    val clearSpaceTips = context.getString(
                        R.string.phone_clone_paired_size_not_enough_tip,
                        SizeFormatter.formatSizeWithUnit(context, requireSize, true)
                    )
                    SpannableString(clearSpaceTips).apply {
                        setSpan(ForegroundColorSpan(Color.RED), 0, length, 0)
                    }
                } // ~ VersionUtils.getPairedVersion()?.run
            }

            else -> {
                // 空间充足的情况下，提示预计所需时间
                val timeArray = context.resources.getStringArray(R.array.phone_clone_remain_time)
                // previewTimeMills is turned into hour and minute text using the unit strings from
                // the array and the hour-minute pattern, then placed into the time tip.
                val remainTime = SizeFormatter.formatDurationHourMin(
                    previewTimeMills,
                    timeArray, context.getString(
                        R.string.remain_time_hour_min
                    )
                )
                SpannableString(
                    context.getString(
                        R.string.prepare_data_time_tip,
                        remainTime
                    )
                )
            }
        }
        return spannableString
    }


    /**
     * Visible only with a positive time estimate after loading finishes. INVISIBLE rather than
     * GONE keeps the view's space in the layout.
     */
    val remainTimeVisibility: Int
        get() = if (previewTimeMills > 0 && loadFinish) View.VISIBLE else View.INVISIBLE

    val loadFinishVisibility: Int
        get() = if (loadFinish) View.VISIBLE else View.INVISIBLE

    fun getTipColor(context: Context): Int {
        // Red only after loading finishes and a space check fails; before that, the neutral theme
        // colour is used even if a check would fail.
        return if (loadFinish && (SizeChecks.isLocalNotEnough(this) || SizeChecks.isPairedNotEnough(this))) {
            Color.RED
        } else {
            COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorPrimaryNeutral)
        }
    }

    /**
     * Both size helpers format selectTotalSize the same way and take one part each, so the
     * separately shown number and unit agree. Each returns null when formatSizeShortParts returns
     * null.
     */
    fun getPrimarySizeText(context: Context): String? {
        return SizeFormatter.formatSizeShortParts(context, selectTotalSize, true)?.number
    }

    fun getSecondarySizeText(context: Context): String? {
        return SizeFormatter.formatSizeShortParts(context, selectTotalSize, true)?.unit
    }
}
