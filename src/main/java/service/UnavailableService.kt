/*
 * Service2 whose availability check throws NullPointerException rather than returning a value.
 */
package service

import android.annotation.SuppressLint

@SuppressLint("MissingPermission")
class UnavailableService : Service2 {

    // 调用即抛出 NullPointerException
    override fun isAvailable(): Boolean {
            throw NullPointerException()
    }
}
