package screen

/**
 * Whether the transfer page currently keeps the screen on (the keep-screen-on switch of the
 * backup tool); while it does, the page neither darkens nor opens the rest screen.
 */
class KeepScreenOnState private constructor() {

    @Volatile
    private var keepScreenOn = false

    fun isKeepScreenOn(): Boolean = keepScreenOn

    fun setKeepScreenOn(keepScreenOn: Boolean) {
        this.keepScreenOn = keepScreenOn
    }

    companion object {
        private val INSTANCE by lazy { KeepScreenOnState() }

        @JvmStatic
        fun getInstance(): KeepScreenOnState = INSTANCE
    }
}
