/*
 * Serves one row of Wi-Fi transfer statistics to other apps through a read-only content provider,
 * and lets the app switch the provider component on or off at runtime. onCreate registers the
 * single URI with match code 0, and query builds its answer from
 * WifiStatisticsManager.getWifiEvent(). Each successful query clears the event's timed speed
 * samples, so the next query only sees samples recorded after it. Insert, delete, update and
 * getType do nothing.
 */
package com.oplus.melsaren.statistics.wifiEvent

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import app.log.Logger
import com.oplus.foundation.BackupRestoreApplication

class WifiStatisticsProvider : ContentProvider() {
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    companion object {
        val contentUri: Uri =
            Uri.withAppendedPath(Uri.parse("content://com.oplus.backuprestore.wifistatisticsprovider"), "wifistatistics")

        // The state should be one of the PackageManager component-enabled constants; DONT_KILL_APP
        // applies the change without stopping the app's process.
        fun setEnabled(state: Int) {
            val context = BackupRestoreApplication.getGlobalContext()
            val name = ComponentName(context, WifiStatisticsProvider::class.java)
            val packageManager: PackageManager = context.packageManager
            packageManager.setComponentEnabledSetting(name, state, PackageManager.DONT_KILL_APP)
        }

        fun isEnabled(): Boolean {
            val context = BackupRestoreApplication.getGlobalContext()
            val name = ComponentName(context, WifiStatisticsProvider::class.java)
            val packageManager: PackageManager = context.packageManager
            val componentEnabledSetting = packageManager.getComponentEnabledSetting(name)
            // Only an explicit ENABLED state counts, so COMPONENT_ENABLED_STATE_DEFAULT returns
            // false even if the manifest enables the provider.
            return componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }
    }

    override fun onCreate(): Boolean {
        Logger.d("WifiStatisticsProvider", "onCreate: ")
        // Code 0 here is the value query checks for; any other URI gets no match and a null
        // cursor.
        uriMatcher.addURI("com.oplus.backuprestore.wifistatisticsprovider", "wifistatistics", 0)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val match = uriMatcher.match(uri)
        Logger.d("WifiStatisticsProvider", "query: code $match")
        val matrixCursor: MatrixCursor?
        when {
            match == 0 -> {
                // RowBuilder.add fills columns in order, so the adds below must follow the column
                // order returned by WifiEvent.getColumnNames().
                matrixCursor = MatrixCursor(WifiEvent.getColumnNames(), 1)
                with(matrixCursor.newRow()) {
                    val event = WifiStatisticsManager.getWifiEvent()
                    add(event.startTime.time)
                    add(event.endTime.time)
                    // The boolean is stored as an integer, 1 for a new phone and 0 otherwise.
                    add(if (event.isNewPhone) 1 else 0)
                    add(event.pairedPhoneModel)
                    add(event.pairedPhoneBrand)
                    add(event.estimatedTotalFileSize)
                    add(event.realTotalFileSize)
                    // Drops the first and last characters of the list's string form, so [12, 34]
                    // becomes "12, 34".
                    add(event.timedSpeeds.toString().subSequence(1, event.timedSpeeds.toString().length - 1))
                    add(event.transferState)
                    add(event.failureCode)
                    // Clearing after the row is built drains the samples, so a repeated query
                    // returns an empty speed string.
                    event.timedSpeeds.clear()
                }
            }

            else -> {
                matrixCursor = null
            }
        }
        return matrixCursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null
}
