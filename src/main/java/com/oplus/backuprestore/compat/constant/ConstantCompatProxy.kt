/*
 * Default IConstantCompat implementation. Most methods return fixed strings from the companion
 * constants, and the is-methods compare an incoming action or name against one constant. A few
 * depend on runtime state: the permission list on the SDK check, the file manager action on the OS
 * check, and checkOplusOsSupport on a Bundle flag. Its one mutable field is the folder-tag map,
 * which getFolderTagMap hands out directly.
 */
package com.oplus.backuprestore.compat.constant

import android.net.Uri
import android.os.Bundle
import app.log.SdkVersions
import com.oplus.backuprestore.compat.os.OSVersionCompat
import java.util.ArrayList
import java.util.HashMap

class ConstantCompatProxy : IConstantCompat {

    /**
     * Starts empty, and nothing in this class fills it. Because it is public and var, outside code
     * can fill or replace it, and getFolderTagMap returns whatever object it holds at that moment.
     */
    var cachedFolderTagMap = HashMap<String, Array<String>>()

    /**
     * Action："com.oplusos.intent.action.phone_clone.start_new_phone"
     */
    override fun getStartNewPhoneAction(): String {
        return ACTION_START_NEW_PHONE
    }

    /**
     * This is oplus device
     */
    override fun isOplusDevice(): Boolean {
        // Always false in this implementation, whatever device it runs on.
        return false
    }

    /**
     * whether action is the nav gestures guide finished action
     */
    override fun isNavGuideFinished(action: String?): Boolean {
        // The constant is on the left of ==, so a null action gives false rather than throwing.
        // Matching is exact and case-sensitive, unlike isOplusOsTag and isGestureFolder.
        return ACTION_NAV_GUIDE_FINISHED == action
    }

    /**
     * get market package
     */
    override fun getMarketPackage(): String {
        return PACKAGE_NAME_MARKET
    }

    /**
     * @return the path of Restore profiles
     */
    override fun getRestoreProfilePath(): String {
        return "/data/oplus/profiles/restore/"
    }

    /**
     * @return class name of the complete page
     */
    override fun getCompletePageClass(): String {
        return CLASS_NAME_COMPLETE_PAGE
    }

    override fun getRomUpdateUriString(): String {
        return URI_STRING_ROM_UPDATE
    }

    override fun getFolderTagMap(): HashMap<String, Array<String>> {
        return cachedFolderTagMap
    }

    /**
     * get required Permissions
     */
    override fun getRequiredPermissions(): Array<String> {
        val permissions = ArrayList<String>()
        permissions.add(PERMISSION_READ_CONTACTS)
        permissions.add(PERMISSION_WRITE_CONTACTS)
        permissions.add(PERMISSION_READ_CALL_LOG)
        permissions.add(PERMISSION_WRITE_CALL_LOG)
        // When SdkVersions.isAtLeastR() is false, the two external-storage permissions are
        // appended, giving six entries. Otherwise the list stops at the four contacts and call-log
        // permissions.
        if (!SdkVersions.isAtLeastR()) {
            permissions.add(PERMISSION_WRITE_EXTERNAL_STORAGE)
            permissions.add(PERMISSION_READ_EXTERNAL_STORAGE)
        }
        // Builds a fresh array on every call, in insertion order: contacts, then call log, then
        // storage with write before read.
        return permissions.toTypedArray()
    }

    /**
     * get Gesture Tag
     */
    override fun getGestureTag(): String {
        return GESTURE_TAG
    }

    override fun getGalleryPackage(): String {
        return PACKAGE_NAME_GALLERY
    }

    override fun getCloneUri(): Uri? {
        return null
    }

    override fun getOsVersionStrKey(): String {
        return OS_VERSION_STR_KEY
    }

    override fun isOplusOsTag(tagName: String): Boolean {
        // Case is ignored, so any casing of TAG_MARK matches, for example all upper-case input.
        // tagName cannot be null by its type.
        return TAG_MARK.equals(tagName, ignoreCase = true)
    }

    /**
     * Gesture folder
     */
    override fun isGestureFolder(folderName: String): Boolean {
        // Compares against the same GESTURE_TAG that getGestureTag returns, ignoring case, so a
        // folder name using that tag in any casing counts.
        return GESTURE_TAG.equals(folderName, ignoreCase = true)
    }

    /**
     * whether action is the SUI panel enable action
     */
    override fun isSuiPanelEnableAction(action: String?): Boolean {
        // Same null-tolerant, exact, case-sensitive match as isNavGuideFinished. The same pattern
        // is used in isStatisticsActivateAction below.
        return ACTION_SUI_PANEL_ENABLE == action
    }

    /**
     * Active Statistics
     */
    override fun isStatisticsActivateAction(action: String?): Boolean {
        return ACTION_ACTIVATE_STATISTICS == action
    }

    /**
     * This build carries the statistics (it answers the activate-statistics action above).
     */
    override fun isStatisticsSupported(): Boolean = true

    override fun getOsVersionIntKey(): String {
        return OS_VERSION_INT_KEY
    }

    override fun getFileManagerAction(): String {
        // Evaluated on each call, not cached. The result follows whatever OSVersionCompat reports
        // at that moment: true gives ACTION_OPLUS_FILE, false gives ACTION_ONE_PLUS_FILE.
        return if (OSVersionCompat.getInstance().isOplusOs()) ACTION_OPLUS_FILE else ACTION_ONE_PLUS_FILE
    }

    override fun getProcessFlagAuthority(): String {
        return PROCESS_FLAG_AUTHORITY
    }

    /**
     * @return statement page class
     */
    override fun getStatementPageClass(): String {
        return CLASS_NAME_STATEMENT_PAGE
    }

    /**
     * check Oplus Os Support
     */
    override fun checkOplusOsSupport(bundle: Bundle): Boolean {
        // Defaults to false, so a bundle without the isOplusOSSupport key, or holding a
        // non-boolean value under it, yields false.
        return bundle.getBoolean("isOplusOSSupport", false)
    }

    companion object {
        private const val PERMISSION_READ_CONTACTS = "android.permission.READ_CONTACTS"
        private const val PERMISSION_WRITE_CONTACTS = "android.permission.WRITE_CONTACTS"
        private const val PERMISSION_READ_CALL_LOG = "android.permission.READ_CALL_LOG"
        private const val PERMISSION_WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG"

        /**
         * Rom Update Uri
         */
        private const val URI_STRING_ROM_UPDATE =
            "content://com.nearme.romupdate.provider.db/update_list"

        /**
         * Shared by getGestureTag and isGestureFolder. Changing it changes both the returned tag
         * and which folder names match.
         */
        private const val GESTURE_TAG = "OplusGesture"

        /**
         * os version str key
         */
        private const val OS_VERSION_STR_KEY = "OSVersionStr"

        /**
         * Only read by isOplusOsTag, which compares it case-insensitively.
         */
        private const val TAG_MARK = "oplusos"

        /**
         *  start a new phone action
         */
        private const val ACTION_START_NEW_PHONE =
            "com.oplusos.intent.action.phone_clone.start_new_phone"

        /**
         * nav guide finished action
         */
        private const val ACTION_NAV_GUIDE_FINISHED =
            "com.android.launcher.action.NAV_GESTURES_GUIDE_FINISHED"

        /**
         * MARKET PACKAGE
         */
        private const val PACKAGE_NAME_MARKET = "com.heytap.market"

        /**
         * CLASS NAME OF COMPLETE PAGE
         */
        private const val CLASS_NAME_COMPLETE_PAGE = "com.oplus.bootreg.CompletePage"

        /**
         * GALLERY PACKAGE
         */
        private const val PACKAGE_NAME_GALLERY = "com.ixlalor.gallery"

        /**
         * os version int key
         */
        private const val OS_VERSION_INT_KEY = "OSVersionInt"

        /**
         * This and the read permission below are used only when SdkVersions.isAtLeastR() is false.
         */
        private const val PERMISSION_WRITE_EXTERNAL_STORAGE =
            "android.permission.WRITE_EXTERNAL_STORAGE"
        private const val PERMISSION_READ_EXTERNAL_STORAGE =
            "android.permission.READ_EXTERNAL_STORAGE"

        /**
         * suipanel action
         */
        private const val ACTION_SUI_PANEL_ENABLE = "oplus.intent.action.SUI_PANEL_ENABLE"

        /**
         * statistics action
         */
        private const val ACTION_ACTIVATE_STATISTICS = "oplus.intent.action.ACTIVATE_STATISTICS"

        /**
         * file manager actions
         */
        private const val ACTION_OPLUS_FILE = "oplus.intent.action.filemanager.OPEN_FILEMANAGER"
        /**
         * Returned by getFileManagerAction whenever the OS check reports false.
         */
        private const val ACTION_ONE_PLUS_FILE = "oneplus.intent.action.ONEPLUS_BROWSER_DIR"

        /**
         * process flag provider authority
         */
        private const val PROCESS_FLAG_AUTHORITY = "com.oplus.cloud.processflagprovider"

        /**
         * statement class name
         */
        private const val CLASS_NAME_STATEMENT_PAGE = "com.oplus.bootreg.activity.statementpage"
    }

}
