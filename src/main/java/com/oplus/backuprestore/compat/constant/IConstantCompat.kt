package com.oplus.backuprestore.compat.constant

import android.net.Uri
import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.util.HashMap

interface IConstantCompat: ReflectClassNameInstance {
    /**
     * get GESTURE TAG
     */
    fun getGestureTag(): String

    /**
     * get OS VERSION STR KEY
     */
    fun getOsVersionStrKey(): String

    /**
     * Matches tagName against the OS tag mark.
     */
    fun isOplusOsTag(tagName: String): Boolean

    /**
     * Action："com.oplusos.intent.action.phone_clone.start_new_phone"
     */
    fun getStartNewPhoneAction(): String

    /**
     * This is oplus device
     */
    fun isOplusDevice(): Boolean

    /**
     * whether action is the nav gestures guide finished action
     */
    fun isNavGuideFinished(action: String?): Boolean

    /**
     * get market package
     */
    fun getMarketPackage(): String

    /**
     * @return the path of Restore profiles
     */
    fun getRestoreProfilePath(): String

    /**
     * @return class name of the complete page
     */
    fun getCompletePageClass(): String

    /**
     * The string form of the ROM update content URI; callers parse it.
     */
    fun getRomUpdateUriString(): String

    /**
     * Maps folder names to tag arrays. The map may be empty, and callers may receive the shared
     * instance rather than a copy.
     */
    fun getFolderTagMap(): HashMap<String, Array<String>>

    /**
     * get required Permissions
     */
    fun getRequiredPermissions(): Array<String>

    /**
     * @return statement page class
     */
    fun getStatementPageClass(): String

    /**
     * get process flag provider authority
     */
    fun getProcessFlagAuthority(): String

    /**
     * get Gallery Package Name
     */
    fun getGalleryPackage(): String

    /**
     * check Oplus Os Support
     */
    fun checkOplusOsSupport(bundle: Bundle): Boolean

    /**
     * Gesture folder
     */
    fun isGestureFolder(folderName: String): Boolean

    /**
     * whether action is the SUI panel enable action
     */
    fun isSuiPanelEnableAction(action: String?): Boolean

    /**
     * Active Statistics
     */
    fun isStatisticsActivateAction(action: String?): Boolean

    /**
     * Whether this build keeps the transfer statistics
     */
    fun isStatisticsSupported(): Boolean

    /**
     * get OS VERSION INT KEY
     */
    fun getOsVersionIntKey(): String

    /**
     * The action can differ by OS, so resolve it at call time instead of storing it.
     */
    fun getFileManagerAction(): String

    /**
     * get Clone Uri
     */
    fun getCloneUri(): Uri?
}
