/*
 * Reads the current temperature through a raw binder transaction to the system service registered
 * as "horae". It falls back to 0 when that service is absent or the call throws.
 */
package com.oplus.backuprestore.compat.temperature

import android.os.Parcel
import app.log.Logger
import com.oplus.backuprestore.compat.os.ServiceManagerCompat

class TemperatureMonitorCompatV113 : ITemperatureMonitorCompat {

    /**
     * 获取当前温度
     */
    override fun getTemperature(): Float {
        // This default is returned unchanged when getService yields null or any step throws.
        var temp = 0f
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            val binder = ServiceManagerCompat.getInstance().getService("horae")
            binder?.run {
                // The interface token is written first so the remote side accepts the transaction.
                data.writeInterfaceToken("com.oplus.horae.IHoraeService")
                binder.transact(0x11, data, reply, 0)
                temp = reply.readFloat()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "getCurrentTemperature ${e.message}")
        } finally {
            // Both parcels are recycled on every path, including the null-binder and exception
            // cases.
            data.recycle()
            reply.recycle()
        }
        return temp
    }

    companion object {
        private const val TAG = "TemperatureMonitorCompatV113"
    }

}
