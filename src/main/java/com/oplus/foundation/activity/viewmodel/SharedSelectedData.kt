/*
 * Holds what the user picked for a transfer or restore: per-key counts and sizes in maps, package,
 * file path, type and label lists, two running totals, a restore path and three flags. Every field
 * is a mutable var with an empty or zero default, so a holder can create it bare and fill it step
 * by step. @Parcelize supplies the parcel code, so the object can be passed between Android
 * components. Because this is not a data class, equals, hashCode and toString are written by hand.
 */
package com.oplus.foundation.activity.viewmodel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @Description 保存选择的数据
 *
 */
@Parcelize
class SharedSelectedData(
    var selectedCountMap: HashMap<String, Int> = HashMap(),
    var selectedSizeMap: HashMap<String, Long> = HashMap(),
    var selectedApkSizeMap: HashMap<String, Long> = HashMap(),
    var selectedAppDataMap: HashMap<String, Long> = HashMap(),
    var selectedTransferAppDataPackages: ArrayList<String> = ArrayList(),
    var selectedTotalSize: Long = 0,
    var selectedAppTotalSize: Long = 0,
    var restorePath: String = "",
    var isBreakResume: Boolean = false,
    var isIndoor: Boolean = false,
    var selectedPackages: ArrayList<String> = ArrayList(),
    var selectedFilePaths: ArrayList<String> = ArrayList(),
    var selectedTypes: ArrayList<String> = ArrayList(),
    var selectedApplicationLabels: ArrayList<String> = ArrayList(),
    var isContinueRestore: Boolean = false
) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all fifteen fields. Maps and lists are compared by content, not by identity, so two
     * separately built instances with the same selections are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SharedSelectedData) return false

        // Any field added to the constructor has to be compared here and mixed into hashCode too,
        // or equal objects could hash differently.
        if (selectedCountMap != other.selectedCountMap) return false
        if (selectedSizeMap != other.selectedSizeMap) return false
        if (selectedApkSizeMap != other.selectedApkSizeMap) return false
        if (selectedAppDataMap != other.selectedAppDataMap) return false
        if (selectedTransferAppDataPackages != other.selectedTransferAppDataPackages) return false
        if (selectedTotalSize != other.selectedTotalSize) return false
        if (selectedAppTotalSize != other.selectedAppTotalSize) return false
        if (restorePath != other.restorePath) return false
        if (isBreakResume != other.isBreakResume) return false
        if (isIndoor != other.isIndoor) return false
        if (selectedPackages != other.selectedPackages) return false
        if (selectedFilePaths != other.selectedFilePaths) return false
        if (selectedTypes != other.selectedTypes) return false
        if (selectedApplicationLabels != other.selectedApplicationLabels) return false
        if (isContinueRestore != other.isContinueRestore) return false

        return true
    }

    /**
     * Folds each field into the result in the same order as equals, multiplying by 31 each step.
     * Because every field is mutable, changing an instance after it has been put in a HashSet or
     * used as a HashMap key changes its hash, and the collection can no longer find it.
     */
    override fun hashCode(): Int {
        var result = selectedCountMap.hashCode()
        result = 31 * result + selectedSizeMap.hashCode()
        result = 31 * result + selectedApkSizeMap.hashCode()
        result = 31 * result + selectedAppDataMap.hashCode()
        result = 31 * result + selectedTransferAppDataPackages.hashCode()
        result = 31 * result + selectedTotalSize.hashCode()
        result = 31 * result + selectedAppTotalSize.hashCode()
        result = 31 * result + restorePath.hashCode()
        // Booleans add 1 for true and 0 for false. For example, a running result of 10 becomes 311
        // when isBreakResume is true, and 310 when it is false.
        result = 31 * result + (if (isBreakResume) 1 else 0)
        result = 31 * result + (if (isIndoor) 1 else 0)
        result = 31 * result + selectedPackages.hashCode()
        result = 31 * result + selectedFilePaths.hashCode()
        result = 31 * result + selectedTypes.hashCode()
        result = 31 * result + selectedApplicationLabels.hashCode()
        result = 31 * result + (if (isContinueRestore) 1 else 0)
        return result
    }

    /**
     * The margin-prefixed raw string is stripped by trimMargin, so each field prints on its own
     * line.
     */
    override fun toString(): String {
        return """
            |SharedSelectedInfo(
            |selectedPackages: $selectedPackages
            |selectedApplications: $selectedApplicationLabels
            |selectedType: $selectedTypes
            |selectedCountMap: $selectedCountMap
            |selectedAppDataMap: $selectedAppDataMap
            |selectedTransferAppDataPackages: $selectedTransferAppDataPackages
            |selectedSizeMap: $selectedSizeMap
            |selectedTotalSize: $selectedTotalSize
            |selectedAppTotalSize: $selectedAppTotalSize
            |restorePath: $restorePath
            |isIndoor: $isIndoor
            |isBreakResume: $isBreakResume
            |isContinueRestore: $isContinueRestore
            |)
        """.trimMargin()
    }
}
