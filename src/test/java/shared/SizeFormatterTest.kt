package shared

import org.robolectric.RuntimeEnvironment
import android.content.Context
import app.log.SizeFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/** Size text of the progress and record screens: units step above 900, base 1000 or 1024. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class SizeFormatterTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun formatSizeParts_stepsUnitAbove900AndHonoursTheBase() {
        Locale.setDefault(Locale.US)
        val decimal = SizeFormatter.formatSizeParts(context, 1_500_000_000L, shorter = false, useThousandAsUnit = true)!!
        assertEquals("1.50" to "GB", decimal.number to decimal.unit)

        val binary = SizeFormatter.formatSizeParts(context, 1_500_000_000L, shorter = true, useThousandAsUnit = false)!!
        assertEquals("1.4" to "GB", binary.number to binary.unit)

        // 900 bytes stay bytes; 901 already becomes 0.90 KB
        assertEquals("900", SizeFormatter.formatSizeParts(context, 900L, true, true)!!.number)
        assertEquals("0.90" to "KB", SizeFormatter.formatSizeParts(context, 901L, true, true)!!.let { it.number to it.unit })
        assertEquals("1.50 GB", SizeFormatter.formatSizeDefault(context, 1_500_000_000L))
    }

    @Test
    fun formatPercent_roundsHalfUpOrTruncates() {
        assertEquals("12.35", SizeFormatter.formatPercent(12.345f, true))
        assertEquals("99", SizeFormatter.formatPercent(99.9f, false))
    }
}
