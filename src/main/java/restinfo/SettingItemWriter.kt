package restinfo

/**
 * The rest screen's listener on RestScreenManager: state 3 when the rest screen starts (progress
 * reset), state 1 with the current fields (percent, sub title, main title, speed, cable state)
 * while the transfer runs.
 */
fun interface SettingItemWriter {
    fun onRestStateChanged(state: Int, vararg fields: RestField)
}
