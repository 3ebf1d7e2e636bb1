package trackfactory

import app.log.SdkVersions
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.statistics.AOSPTrackCompatNone
import com.oplus.backuprestore.compat.statistics.IOplusTrackCompat
import com.oplus.backuprestore.compat.statistics.OplusTrackCompatV113
import com.oplus.backuprestore.compat.statistics.OplusTrackCompatVL
import com.oplus.backuprestore.compat.statistics.OplusTrackCompatVQ
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

object OplusTrackCompatFactory {
    /**
     * AOSP builds carry no tracking; on the vendor OS the target version gets the tracking agent.
     */
    @JvmStatic
    fun getInstance(): IOplusTrackCompat = when {
        DeviceUtilCompat.isAosp -> AOSPTrackCompatNone()
        OSVersionCompat.getInstance().isAtLeastTarget() -> OplusTrackCompatV113()
        SdkVersions.isAtLeastQ -> OplusTrackCompatVQ()
        else -> OplusTrackCompatVL()
    }
}
