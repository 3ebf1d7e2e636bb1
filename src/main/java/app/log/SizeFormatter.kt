/*
 * Turns byte counts, speeds, durations and percentages into display text, using string resources
 * and the default locale. Sizes flow from formatSizeDefault or formatSizeWithUnit into
 * formatSizeText. That method asks formatSizeParts for a scaled number and unit, then joins them
 * with the fileSizeSuffix resource. formatDurationHourMin is formatDuration without seconds, and
 * buildPercentText uses getPercentSign. The object holds no state.
 */
package app.log

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import com.coui.appcompat.unitconversionutil.COUIUnitConversionUtils
import com.oplus.backuprestore.common.R
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Formatter
import java.util.Locale

internal object SizeFormatter {
    @JvmStatic
    fun formatSize(context: Context, size: Long): String {
        // 使用 COUIUnitConversionUtils 进行单位转换
        val str =
            COUIUnitConversionUtils(context).getUnitValue(size)
        // TextUtils.isEmpty treats null as empty, so both cases give the fixed fallback text.
        return if (TextUtils.isEmpty(str)) "size: error" else str
    }

    /**
     * 构建带有百分号的文本。
     * @param context 上下文，Context对象。
     * @param percent 输入的百分比字符串。
     * @return 带有百分号的字符序列。
     */
    @JvmStatic
    fun buildPercentText(context: Context, percent: String): CharSequence {
        // 获取百分号字符串
        val percentStr = context.getString(R.string.process_percent, getPercentSign())

        // 创建一个 SpannableStringBuilder 对象并向其添加字符串。
        val builder = SpannableStringBuilder().apply {
            append(percent)
            append(percentStr)
        }

        // 将百分比符号的文本大小更改为24dp。
        builder.setSpan(AbsoluteSizeSpan(24, true), builder.length - percentStr.length, builder.length, SPAN_EXCLUSIVE_INCLUSIVE)

        // 返回带有百分号的字符序列。
        return builder
    }

    @JvmStatic
    fun formatSpeed(context: Context, speed: Float): String {
        val formatFileSize: String
        val oneMb = (1024 * 1024).toFloat()
        // The split is at 1048576: 524288 gives "512.00" in the KB/s string, and 2097152 gives
        // "2.00" in the MB/s string.
        formatFileSize = if (speed < oneMb) {
            val values = speed / 1f / 1024
            val formatKbs = Formatter().format("%.2f", values).toString()
            context.getString(R.string.speed_kb_s, formatKbs)
        } else {
            val mValues = speed / 1f / oneMb
            val formatMbs = Formatter().format("%.2f", mValues).toString()
            context.getString(R.string.speed_mb_s, formatMbs)
        }
        return formatFileSize
    }

    /**
     * 格式化时间显示，时间向上取整
     *
     * @param duration 需要转换的时间，单位毫秒
     * @param units  显示单位，比如： "hrs","min","sec"；后三项为数值为1时使用的单位
     * @param formatHourMinStr 当保留时和分是，输出的格式
     * @param showSec 是否显示 秒 ，否则显示为 分:如果为0, 分则显示为1分
     */
    @JvmStatic
    fun formatDuration(
        duration: Long,
        units: Array<String>,
        formatHourMinStr: String?,  // 当保留时和分是，输出的格式
        showSec: Boolean // 是否显示 秒
    ): String {
        // Hours are taken modulo 24, so whole days are dropped. units needs six entries: indices
        // 0-2 are the plural formats and 3-5 the singular ones.
        val ONE_MINUTE: Long = 60 //设置一分钟为60
        var sec = duration / 1000 % ONE_MINUTE
        var mins = duration / 1000 / ONE_MINUTE
        var left = mins % ONE_MINUTE
        var hour = mins / ONE_MINUTE % 24

        var hourStr = units[0]
        var minStr = units[1]
        var secStr = units[2]

        //如果低于分钟，指定显示秒;
        //时间向上取整数
        if (hour == 0L && left == 0L && showSec) {
            // 向上取整
            sec += 1
            if (sec == ONE_MINUTE) {
                left += 1
                sec = 0
            }
        } else {
            // 向上取整
            left += 1
            if (left == ONE_MINUTE) {
                hour += 1
                left = 0
            }
        }
        // 使用单复数区分
        if (hour == 1L) hourStr = units[3]
        if (left == 1L) minStr = units[4]
        if (sec == 1L) secStr = units[5]
        var res: String

        //------------------格式化输出-------------------------
        res = if (hour > 0) {
            if (formatHourMinStr != null) {
                String.format(formatHourMinStr, hour, left)
            } else {
                String.format(hourStr, hour) + String.format(minStr, left)
            }
        } else if (left > 0) {
            String.format(minStr, left)
        } else {
            if (showSec) {
                String.format(secStr, sec) // 输出秒
            } else {
                String.format(minStr, left) // 输出 分钟
            }
        }
        return res
    }

    /**
     * 格式化文件大小数字（去除单位）
     *
     * @param context 当前上下文
     * @param number  文件字节数 单位：字节
     * @param shorter 是否需要 简洁显示
     * @param useThousandAsUnit 是否使用十进制计算文件大小，
     * 为 true 时以1000为进制，否则以1024为进制
     *
     * @return 文件大小信息实体类 [FileSizeTextInfo]
     */
    @JvmStatic
    fun formatSizeParts(context: Context?, number: Long, shorter: Boolean, useThousandAsUnit: Boolean): FileSizeTextInfo? {
        // formatSizeText turns this null into an empty string.
        if (context == null) {
            return null
        }

        // 将传入的数字转换为float类型
        var number = number.toFloat()
        var result1 = R.string.byteShort
        var tmpResult: String

        // 使用1000替代1024进行近似计算
        val sizeTransit = if (useThousandAsUnit) 1000 else 1024

        // 如果数字大于900，则尝试不同的单位进行缩放
        if (number > 900) {
            result1 = R.string.kilobyteShort
            number /= sizeTransit.toFloat()
        }
        if (number > 900) {
            result1 = R.string.megabyteShort
            number /= sizeTransit.toFloat()
        }
        if (number > 900) {
            result1 = R.string.gigabyteShort
            number /= sizeTransit.toFloat()
        }
        if (number > 900) {
            result1 = R.string.terabyteShort
            number /= sizeTransit.toFloat()
        }
        if (number > 900) {
            result1 = R.string.petabyteShort
            number /= sizeTransit.toFloat()
        }

        // 根据缩放后的数字大小，选择不同的输出格式
        if (number < 1) {
            tmpResult = String.format(Locale.getDefault(), "%.2f", number)
        } else if (number < 10) {
            tmpResult = if (shorter) {
                String.format(Locale.getDefault(), "%.1f", number)
            } else {
                String.format(Locale.getDefault(), "%.2f", number)
            }
        } else if (number < 100) {
            tmpResult = if (shorter) {
                String.format(Locale.getDefault(), "%.0f", number)
            } else {
                String.format(Locale.getDefault(), "%.2f", number)
            }
        } else {
            tmpResult = String.format(Locale.getDefault(), "%.0f", number)
        }

        // 获取单位字符串
        val unit = context.getString(result1)

        // 返回结果
        return FileSizeTextInfo(tmpResult, unit)
    }


    @JvmStatic
    fun formatPercent(percent: Float, withDecimal: Boolean): String {
        return if (withDecimal) {
            // Building from toString rounds the float's printed form, so 12.345f gives "12.35".
            // Without decimals the value is truncated, so 99.9 gives "99".
            val bd = BigDecimal(percent.toString())
            bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        } else {
            percent.toInt().toString()
        }
    }

    @JvmStatic
    fun getPercentSign(): String {
        val percentFormat = NumberFormat.getPercentInstance(Locale.getDefault())
        // Formats zero with the locale's percent pattern and keeps the last character, so "0%"
        // gives "%".
        val formatStr = percentFormat.format(0L)
        return formatStr.substring(formatStr.length - 1)
    }

    fun formatSizeText(context: Context, number: Long, shorter: Boolean, useThousandAsUnit: Boolean): String {
        val sizeInfo: FileSizeTextInfo? = formatSizeParts(context, number, shorter, useThousandAsUnit)
        return if (sizeInfo == null) { "" } else { context.resources.getString(R.string.fileSizeSuffix, sizeInfo.number, sizeInfo.unit) }
    }

    @JvmStatic
    fun formatSizeDefault(context: Context, number: Long): String? {
        // Uses base 1000 with full two-decimal precision.
        return formatSizeWithUnit(context, number, true)
    }

    @JvmStatic
    fun formatSizeWithUnit(context: Context, number: Long, useThousandAsUnit: Boolean): String? {
        return formatSizeText(context, number, false, useThousandAsUnit)
    }

    @JvmStatic
    fun formatDurationHourMin(duration: Long, units: Array<String>, formatHourMinStr: String?): String {
        // showSec false makes minutes always round up, so the result is never below 1 minute.
        return formatDuration(duration, units, formatHourMinStr, false)
    }

    @JvmStatic
    fun formatSizeShortParts(context: Context?, number: Long, shorter: Boolean): FileSizeTextInfo? {
        // Always uses base 1000; only the precision is left to the caller.
        return formatSizeParts(context, number, shorter, true)
    }
}
