package app.location

import android.content.Context
import android.os.Bundle

/**
 * Tells indoors from outdoors by the GPS satellites in view: the "indoor_outdoor" extra holds the
 * GPGSV sentences of one NMEA batch (fields separated by ';'). Outdoors the receiver hears several
 * satellites with a strong signal; indoors few or none.
 */
class IndoorOutdoorDetector private constructor() {

    /** [OUTDOOR], [INDOOR], or [UNKNOWN] when the extras hold no satellite data. */
    fun detect(extras: Bundle?): Int {
        val nmea = extras?.getString(KEY_NMEA)
        if (nmea.isNullOrEmpty()) {
            return UNKNOWN
        }
        var satellites = 0
        var strong = 0
        nmea.split('$').filter { it.contains("GPGSV") }.forEach { sentence ->
            // GPGSV;total;index;inView;(prn;elevation;azimuth;snr)x4*checksum
            val fields = sentence.substringBefore('*').split(';')
            var i = 4
            while (i < fields.size) {
                if (fields[i].isNotBlank()) {
                    satellites++
                    val snr = fields.getOrNull(i + 3)?.trim()?.toIntOrNull() ?: 0
                    if (snr >= STRONG_SNR) {
                        strong++
                    }
                }
                i += 4
            }
        }
        if (satellites == 0) {
            return UNKNOWN
        }
        return if (strong >= MIN_STRONG_SATELLITES) OUTDOOR else INDOOR
    }

    companion object {
        const val UNKNOWN = -1
        const val OUTDOOR = 0
        const val INDOOR = 1
        private const val KEY_NMEA = "indoor_outdoor"
        private const val STRONG_SNR = 30
        private const val MIN_STRONG_SATELLITES = 4
        private val detector = IndoorOutdoorDetector()

        @JvmStatic
        fun getDetector(context: Context?): IndoorOutdoorDetector = detector
    }
}
