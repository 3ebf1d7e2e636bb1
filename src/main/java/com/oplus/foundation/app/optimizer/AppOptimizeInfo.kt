/*
 * Carries the optimization results for one package. Fields marked @Expose are the ones that
 * convertExposedFieldToJson writes through JsonUtils. outputDmPath has no @Expose, so an
 * exposed-only serializer leaves it out.
 */
package com.oplus.foundation.app.optimizer

import app.json.JsonUtils
import com.google.gson.annotations.Expose
import com.oplus.melsaren.msg.AppOptimizePolicy

class AppOptimizeInfo constructor(@Expose var pkgName: String = "") {
    @Expose
    var appType: Int = 0

    @Expose
    var hasVdex: Boolean = false

    @Expose
    var hasProfile: Boolean = false

    @Expose
    var installTime: Long = 0

    @Expose
    var mergeDmTimeCost = 0L

    @Expose
    var optimizeMode = 0

    var outputDmPath: String? = ""

    /**
     * appType and optimizeMode are shown through AppOptimizePolicy's labels rather than as raw
     * ints.
     */
    override fun toString(): String {
        return "AppOptimizeInfo(pkgName='$pkgName', appType=${AppOptimizePolicy.getAppTypeLabel(appType)}," +
                " mergeDmTimeCost=$mergeDmTimeCost, hasVdex=$hasVdex, " +
                "hasProf=$hasProfile, installTime=$installTime, optimizeMode=${AppOptimizePolicy.getOptimizeModeLabel(optimizeMode)})"
    }

    fun convertExposedFieldToJson(): String? {
        return JsonUtils.toExposedJson(this)
    }

    /**
     * Joins the fields with dashes in a fixed order and writes the booleans as 1 or 0. For
     * example, appId "a" with type 2, vdex true, profile false, cost 150, time 1000 and mode 1
     * gives a-2-1-0-150-1000-1.
     */
    fun convertToUploadData(appId: String): String {
        return "$appId-" +
                "$appType-" +
                "${if (hasVdex) 1 else 0}-" +
                "${if (hasProfile) 1 else 0}-" +
                "$mergeDmTimeCost-" +
                "$installTime-" +
                "$optimizeMode"
    }
}
