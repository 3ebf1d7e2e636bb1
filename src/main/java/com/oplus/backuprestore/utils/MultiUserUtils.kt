/*
 * Builds storage and data paths for other users, chiefly the clone user 999, and extracts user ids
 * from such paths. Path roots come from PathConstants, and ids are parsed with two lazily compiled
 * regexes. Writability is checked by creating and deleting a test file. User existence is checked
 * through the user-manager compat classes.
 */
package com.oplus.backuprestore.utils

import com.oplus.backuprestore.compat.os.UserHandleCompat
import com.oplus.backuprestore.compat.os.UserManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import app.backup.util.FileOperator
import app.log.Logger
import java.io.File
import java.util.regex.Pattern
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object MultiUserUtils {
    private const val TAG = "MultiUserUtils"

     private val mDataPathPattern: Pattern by lazy {
        // Group 1 holds the user id, and the whole path must match; /data/user/999/com.a/files
        // gives 999.
        Pattern.compile("/data/user/(\\d+)/.*")
    }

    // 匹配用户多开时内部空间路径
    private val mInternalSDCardPathPattern: Pattern by lazy {
        // The optional prefix is group 1, so the id is group 2. /storage/emulated/10/a gives 10,
        // /storage/ace-999/b gives 999, and /storage/5/c gives 5.
        Pattern.compile("/storage/(ace-|emulated/)?(\\d+)/.*")
    }



    /**
     * 返回指定用户空间下应用的数据路径
     */
    @JvmStatic
    @JvmOverloads
    fun getMultiUserDataPath(packageName: String?, userID: Int = 999): String? {
        // A null package returns null without logging.
        if(packageName == null){
            return null
        }

        val result = PathConstants.getAppDataPathForUser(packageName,userID)
        Logger.d(TAG,"getMultiUserInternalAndroidDataByUserID userID:$userID  packageName:$packageName  result:$result")

        return result
    }

    /**
     * 检测指定的多用户空间内的PhoneClone目录是否可写
     */
    @JvmStatic
    @JvmOverloads
    fun isMultiUserDirWritable(userID: Int = 999): Boolean {
        val deviceCompatInstance = DeviceUtilCompat.instance
        // With a tablet layout the method reports not writable without touching the file system.
        if(deviceCompatInstance.isTabletLayoutAllowed()){
            return false
        }
        var result = false
        val multiUserDirPath = "${getMultiUserDirPath(userID)}${File.separator}MelsaRen"
        val multiUserDir = File(multiUserDirPath)
        val testFile = File(multiUserDir, "test")
        try {
            val createRet = FileOperator.createNewFileFast(testFile)
            if (!createRet) {
                Logger.w(TAG,"checkMultiUserFolderAvailable createNewFileFast failed")
            }
            // File existence decides the result, not createRet, so a test file that was already
            // present still counts as writable. It is then deleted either way.
            result = testFile.exists()
            // Delete the test file after the check.
            FileOperator.deleteFileOrFolder(testFile)
        } catch (e: Exception){
            Logger.warn(TAG,"checkMultiUserDirWritable path:$multiUserDirPath e:$e")
        }
        Logger.d(TAG,"checkMultiUserDirWritable path:$multiUserDirPath result:$result")

        return result
    }

    @JvmStatic
    fun  getMultiUserDirPath(
        userID: Int
    ): String{
        // Only user 999 on a new enough OS uses the dedicated multi-user root.
        return if(DeviceUtilCompat.instance.isOplusOsAtLeast() && userID == 999){
            PathConstants.getMultiUserInternalRootPathValue()
        }else{
            // String.replace swaps every '0' in the root. If the root is /storage/emulated/0 and
            // the user is 10, the result is /storage/emulated/10.
            PathConstants.getInternalRootPathValue().replace("0", userID.toString())
        }
    }

    @JvmStatic
    fun getMultiUserDir(userID: Int): File {
        return File(getMultiUserDirPath(userID))
    }

    /**
     * 从data路径中解析userID，例如 /data/user/999/xxx
     */
    @JvmStatic
    fun getUserIdFromDataPath(path: String?): Int {
        if (path == null) {
            return 0
        }
        // Starting at 0 means a path that does not match, or digits too long for Int, makes the
        // method return 0.
        var userID: Int? = 0
        val matcher = getMultiUserDataPathPattern().matcher(path)
        if (matcher.matches()) {
            try {
                val userIdStr = matcher.group(1)
                userID = userIdStr?.toInt()
            } catch (e: Exception) {
                Logger.e(TAG, "getUserIdFromDataDataPath , exception , check ! $path, ${e.message}")
            }
        } else {
            Logger.warn(TAG, "getUserIdFromDataDataPath , not matches , check ! $path")
        }
        return userID ?: 0
    }


    /**
     * 从内部存储路径中解析userID，例如 /storage/emulated/999/xxx
     */
    @JvmStatic
    fun getUserIdFromInternalPath(path: String?): Int {
        if (path == null) {
            return 0
        }
        var userID: Int? = 0
        val matcher = getMultiUserSDCardPathPattern().matcher(path)
        if (matcher.matches()) {
            try {
                // Group 2 holds the digits. Group 1 is only the optional prefix.
                val userIdStr = matcher.group(2)
                userID = userIdStr?.toInt()
            } catch (e: Exception) {
                Logger.e(TAG, "getUserIdByInternalPath , exception , check ! $path, ${e.message}")
            }
        } else {
            Logger.warn(TAG, "getUserIdByInternalPath , not matches , check ! $path")
        }
        return userID ?: 0
    }

    /**
     * 判断当前userID是否是本机上存在的
     */
    @JvmStatic
    fun isUserIdExist(userID: Int): Boolean {
        try {
            val userManager = UserManagerCompat.getInstance()
            // The id is passed as both arguments. The user counts as existing only if a handle
            // comes back whose user id equals the requested one. Any exception gives false.
            val userInfo = userManager.getUserInfo(userID, userID)
            if (userInfo != null) {
                val userHandle = userInfo.getUserHandle()
                return userHandle != null && UserHandleCompat.getInstance().getUserId(userHandle) == userID
            }
        } catch (e: Exception) {
            Logger.w(TAG, "isUserIDExist e = ${e.message}")
        }
        return false
    }

    @JvmStatic
    fun getMultiUserPackageKey(pkgName: String?): String {
        // The suffix is always 999. com.a gives com.a:999, and null gives :999.
        return "${pkgName ?: ""}:${999}"
    }

    // 匹配多用户data路径
    fun getMultiUserDataPathPattern(): Pattern {
        return mDataPathPattern
    }

    fun getMultiUserSDCardPathPattern(): Pattern {
        return mInternalSDCardPathPattern
    }



    /** The clone user's storage (user 999) can be written. */
    @JvmStatic
    fun isMultiUserPathAvailable(): Boolean = isMultiUserDirWritable()

    /**
     * Both this method and isMultiUserPathAvailable only check that user 999's directory can be
     * written.
     */
    @JvmStatic
    fun isSupportMultiUser(): Boolean = isMultiUserDirWritable()
}
