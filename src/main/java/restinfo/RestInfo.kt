package restinfo

/**
 * What the rest screen shows of the running transfer, one field each.
 */
class RestInfo {
    private val percent = RestField()
    private val subTitle = RestField()
    private val mainTitle = RestField()
    private val speed = RestField()
    private val mtpState = RestField()

    fun getPercent(): RestField = percent

    fun getSubTitle(): RestField = subTitle

    fun getMainTitle(): RestField = mainTitle

    fun getSpeed(): RestField = speed

    fun getMtpState(): RestField = mtpState
}
