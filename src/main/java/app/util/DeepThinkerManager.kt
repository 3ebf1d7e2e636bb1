/*
 * Gets an indoor/outdoor reading from GPS satellite sentences using a private HandlerThread.
 * postStartGps posts a start message. Its handler registers an NMEA listener (API 24 and up) and
 * GPS updates, delivered to an empty LocationListener. The NMEA listener gathers consecutive GPGSV
 * sentences. When a different sentence follows, it hands the buffer to indoorOutdoorState and
 * posts MSG_GET_RESULT. That message runs IndoorOutdoorDetector, stores its int result and posts a
 * stop, so each start yields one reading, read later through getIndoorOutdoorResult.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import app.backup.util2.WeakReferenceHandler
import app.location.IndoorOutdoorDetector
import app.log.Logger
import app.log.SdkVersions

/**
 * DeepThinkerManager 读取gps状态
 */
class DeepThinkerManager(private val context: Context) {
    /**
     * Its callbacks do nothing; it only keeps GPS updates requested. The same instance is needed
     * again to remove them.
     */
    private val locationListener: LocationListener = EmptyLocationListener()
    private var locationManager: LocationManager? = null
    private var handler: Handler? = null
    /**
     * The GPGSV text from the last finished burst, passed to the detector under the
     * "indoor_outdoor" key.
     */
    private var indoorOutdoorState: String = ""
    /**
     * Stays -1 until the first detection completes.
     */
    private var indoorOutdoorResult: Int = -1

    companion object {
        private const val TAG = "DeepThinkerManager"
        private const val MSG_GPS_START_UP = 0
        private const val MSG_GET_RESULT = 1
        private const val MSG_GPS_STOP = 2
        private const val GPS_UPDATE_INTERVAL: Long = 1000

        /**
         * EmptyLocationListener
         */
        private class EmptyLocationListener : LocationListener {
            override fun onLocationChanged(location: Location) {
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }
        }

        /**
         * DispatchHandler
         */
        private class DispatchHandler(manager: DeepThinkerManager, looper: Looper)
            : WeakReferenceHandler<DeepThinkerManager>(manager, looper) {
            override fun onMessage(msg: Message, target: DeepThinkerManager) {
                target.handleMessage(msg)
            }
        }
    }

    private fun queryIndoorOutdoor() {
        val extras = Bundle()
        extras.putString("indoor_outdoor", indoorOutdoorState)
        indoorOutdoorResult =  IndoorOutdoorDetector.getDetector(context).detect(extras)
        Logger.i(TAG, "getResult mInOutDoorState: $indoorOutdoorResult")
        // Stops GPS after a single result, so another reading needs another postStartGps.
        handler?.sendEmptyMessage(MSG_GPS_STOP)
    }

    /**
     * null below API 24. There no sentences are collected and no detection is ever triggered.
     */
    private val nmeaListener = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        object : OnNmeaMessageListener {
            private var nmeaBuffer = ""
            private var hasGpgsv = false
            override fun onNmeaMessage(message: String, timestamp: Long) {
                Logger.i(TAG, "onNmeaMessage! timestamp: $timestamp")
                if (message.contains("GPGSV")) {
                    hasGpgsv = true
                    // Each GPGSV line has commas turned into semicolons and whitespace and line
                    // breaks stripped before being appended. Example: "$GPGSV,3,1,12\r\n" becomes
                    // "$GPGSV;3;1;12".
                    nmeaBuffer += message.replace(Regex(","), ";").trim { it <= ' ' }.replace("\r\n", "")
                } else {
                    // The first non-GPGSV sentence after a GPGSV run marks the end of that burst.
                    // Other sentences are ignored.
                    if (hasGpgsv) {
                        hasGpgsv = false
                        // Publishes the buffered text and clears the buffer in one step, so the
                        // next burst starts empty.
                        indoorOutdoorState = nmeaBuffer.also { nmeaBuffer = "" }
                        Logger.i(TAG, "onNmeaMessage changed ")
                        handler?.sendEmptyMessage(MSG_GET_RESULT)
                    }
                }
            }
        }
    } else null

    init {
        Logger.i(TAG, "init")
        // The thread must be started before its looper is read for the handler.
        val thread = HandlerThread(TAG)
        thread.start()
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        handler = DispatchHandler(this, thread.looper)
    }

    private fun handleMessage(msg: Message) {
        when(msg.what) {
            // All three actions run on the handler thread, in the order their messages were
            // posted.
            MSG_GPS_START_UP -> startGpsRequest()
            MSG_GPS_STOP -> stopGpsRequest()
            MSG_GET_RESULT -> queryIndoorOutdoor()
            else -> Logger.i(TAG, "msg.what: ${msg.what}")
        }
    }

    private fun startGpsRequest() {
        try {
            Logger.i(TAG, "star startGPSRequest! ")
            if (SdkVersions.isAtLeastNougat()) {
                // Passing the handler delivers NMEA callbacks on the same thread as the messages,
                // so the buffer and state fields are touched from one thread.
                nmeaListener?.let { locationManager?.addNmeaListener(it, handler) }
            }
            // Requests a fix at most every 1000 ms with no minimum distance.
            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                GPS_UPDATE_INTERVAL, 0F, locationListener)
        } catch (e: SecurityException) {
            Logger.e(TAG, "Please enable location service permissions!")
        }
    }

    @SuppressLint("MissingPermission")
    private fun stopGpsRequest() {
        try {
            if (SdkVersions.isAtLeastNougat()) {
                // Removes the same listener instances that were registered at start.
                nmeaListener?.let { locationManager?.removeNmeaListener(it)}
            }
            locationManager?.removeUpdates(locationListener)
        } catch (e: SecurityException) {
            Logger.e(TAG, "Please enable location service permissions!")
        }
    }

    /**
     * Returns the last stored detection, or -1 if none has finished yet.
     */
    fun getIndoorOutdoorResult(): Int {
        return indoorOutdoorResult
    }

    fun postStartGps() {
        handler?.sendEmptyMessage(MSG_GPS_START_UP)
    }

    fun postStopGps() {
        handler?.sendEmptyMessage(MSG_GPS_STOP)
    }
}
