package melsaren.statistics

/**
 * A plugin's status while the old phone loads its data list: [state] 1 started, 2 ended (with
 * its [result], the item counts it reached and the [duration] in ms), for the prepare screen and
 * the performance statistics.
 */
class LoadError @JvmOverloads constructor(
    val pluginId: String?,
    val state: Int,
    val result: Int = 0,
    val completeCount: Int = 0,
    val maxCount: Int = 0,
    val duration: Int = 0,
    val message: String = ""
) {
    /** One event of the statistics upload: "id,state,result,complete/max,duration,message". */
    fun getEventInfo(): String = "$pluginId,$state,$result,$completeCount/$maxCount,$duration,$message"

    override fun toString(): String = "LoadError(${getEventInfo()})"
}
