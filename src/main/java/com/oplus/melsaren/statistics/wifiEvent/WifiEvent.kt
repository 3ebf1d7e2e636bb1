/*
 * Holds the statistics of one Wi-Fi transfer as a mutable record with a default for every
 * property. reset() puts those defaults back, so one instance can be reused across transfers.
 * columnNames gives one column name per property, and TransferState supplies the string values
 * used for transferState.
 */
package com.oplus.melsaren.statistics.wifiEvent

import android.os.Build
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Wi-Fi transfer statistics event.
 */
data class WifiEvent(
    var startTime: Date = Date(0),
    var endTime: Date = Date(0),
    var isNewPhone: Boolean = false,
    var pairedPhoneModel: String = "",
    var pairedPhoneBrand: String = Build.BRAND,
    var estimatedTotalFileSize: Long = 0,
    var realTotalFileSize: Long = 0,
    var timedSpeeds: CopyOnWriteArrayList<Float> = CopyOnWriteArrayList(),
    var transferState: String = TransferState.START_TRANSFER,
    var failureCode: Int = 0
) {
    companion object {
        /**
         * Ten names, one for each constructor property and in the same order, so a new property
         * needs a matching entry here.
         */
        private val columnNames = arrayOf(
            "start_time",
            "end_time",
            "is_new_phone",
            "paired_phone_model",
            "paired_phone_brand",
            "estimated_total_file_size",
            "real_total_file_size",
            "timed_speeds",
            "transfer_state",
            "failure_code"
        )

        /**
         * Returns the array itself, not a copy, so a caller writing into it changes it for every
         * later caller.
         */
        fun getColumnNames() = columnNames
    }

    /**
     * Reset statistics data.
     */
    fun reset() {
        this.startTime = Date(0)
        this.endTime = Date(0)
        this.isNewPhone = false
        this.pairedPhoneModel = ""
        // The brand goes back to this device's Build.BRAND rather than to an empty string,
        // matching the constructor default.
        this.pairedPhoneBrand = Build.BRAND
        this.estimatedTotalFileSize = 0
        this.realTotalFileSize = 0
        // The list is cleared in place, so anyone holding this reference sees it empty;
        // CopyOnWriteArrayList lets readers iterate while samples are being added.
        this.timedSpeeds.clear()
        this.transferState = TransferState.START_TRANSFER
        this.failureCode = 0
    }

    /**
     * SOURCE retention keeps this annotation only at compile time, and it does not stop other
     * strings from being assigned to transferState.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
    annotation class TransferState {
        companion object {
            /**
             * Initial state
             */
            const val START_TRANSFER = "START_TRANSFER"

            /**
             * Data is being transferred
             */
            const val TRANSFERRING = "TRANSFERRING"

            /**
             * Transfer was cancelled
             */
            const val CANCEL_TRANSFERRED = "CANCEL_TRANSFERRED"

            /**
             * Transfer finished successfully
             */
            const val SUCCESS_TRANSFERRED = "SUCCESS_TRANSFERRED"

            /**
             * Transfer failed
             */
            const val FAILURE_TRANSFERRED = "FAILURE_TRANSFERRED"
        }
    }
}
