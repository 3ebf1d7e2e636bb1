package app.clone.filter

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.log.Logger
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.backuprestore.utils.PathConstants
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.StringReader
import java.util.regex.Pattern

/**
 * The clone filter's switches and lists. The log switches follow the Logger level (init() and
 * refresh() read it again after each level change); the package lists come from the lists of
 * this package (AppDataWhiteList, IncompatibleAppList, IncompatibleOsAppList, MediaTypeList) and
 * from the filter config "apps_melsaren_debug_flags", which is loaded like those lists: the ROM
 * update provider's copy when it is newer than the asset, or, in debug mode, a file of that name
 * under the internal root.
 *
 * Config format: `<filter><version>1</version><value name="k">v</value><list name="k"><item>a</item>
 * </list><map name="k"><item key="pkg">relative/folder</item></map></filter>`.
 *
 * Written in Kotlin (its neighbours are Java) because callers pass named arguments.
 */
@SuppressLint("StaticFieldLeak")
object DebugFlags {
    private const val TAG = "DebugFlags"
    private const val FILTER_NAME = "apps_melsaren_debug_flags"
    private const val DEFAULT_SWITCH_160M_THRESHOLD = 2

    /** Debug level logging (Logger level DEBUG or lower). */
    @JvmField @Volatile var debug = true
    @JvmField @Volatile var DEBUG = true
    @JvmField @Volatile var debugEnabled = true
    @JvmField @Volatile var enabled = true
    @JvmField @Volatile var loggingEnabled = true

    /** Verbose logging (Logger level VERBOSE). */
    @JvmField @Volatile var verbose = false
    @JvmField @Volatile var VERBOSE = false
    @JvmField @Volatile var isVerbose = false
    @JvmField @Volatile var DEBUG_WRITE = false
    @JvmField @Volatile var minaLog = false
    @JvmField @Volatile var idleLog = false

    /** Debug mode: the lists are read from files under the internal root instead of the provider. */
    @JvmField @Volatile var debugMode = false
    @JvmField @Volatile var isDebugRus = false

    private var appContext: Context? = null

    @Volatile
    private var config: Config? = null

    init {
        readLogLevel()
    }

    /** Reads the log switches again from the Logger level. */
    @JvmStatic
    fun init() {
        readLogLevel()
    }

    /** Reads the log switches and loads the config and the lists. */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
        readLogLevel()
        update(context)
    }

    /** Called after a log level change: switches again, and the config again when debug mode changed. */
    @JvmStatic
    fun refresh() {
        val wasDebugMode = debugMode
        readLogLevel()
        val context = appContext
        if (context != null && wasDebugMode != debugMode) {
            update(context)
        }
    }

    /**
     * Loads the config and the lists again (e.g. once the files under the internal root are
     * readable); TransferFilterList takes the config's maps "delay_folders" (package to the folders
     * imported later) and "no_need_paths" (package to the regexes of paths not sent).
     */
    @JvmStatic
    fun update(context: Context) {
        val ctx = context.applicationContext ?: context
        appContext = ctx
        val loaded = loadConfig(ctx).also { config = it }
        val delayFolders = loaded.maps["delay_folders"].orEmpty()
        TransferFilterList.canDelayPackages.run { clear(); addAll(delayFolders.keys) }
        TransferFilterList.delayFolders.run { clear(); delayFolders.forEach { (pkg, folders) -> put(pkg, folders.toSet()) } }
        TransferFilterList.noNeedPatterns.run {
            clear()
            loaded.maps["no_need_paths"]?.forEach { (pkg, regexes) -> put(pkg, regexes.map { Pattern.compile(it) }.toSet()) }
        }
        AppDataWhiteList.loadWhitePackages(ctx)
        IncompatibleAppList.versionCodes = IncompatibleAppList.loadList(ctx)
        IncompatibleOsAppList.osVersions = IncompatibleOsAppList.loadOsList(ctx)
        MediaTypeList.initialize(ctx)
    }

    /** Makes sure the app data white list is loaded before a backup asks it per package. */
    @JvmStatic
    fun prepare(context: Context) {
        if (AppDataWhiteList.whitePackages == null) {
            AppDataWhiteList.loadWhitePackages(context)
        }
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun isDebugEnabled(): Boolean = debug

    private fun readLogLevel() {
        val level = Logger.getLogLevel()
        val isDebug = level <= Log.DEBUG
        val isVerboseLevel = level <= Log.VERBOSE
        debug = isDebug
        DEBUG = isDebug
        debugEnabled = isDebug
        enabled = isDebug
        loggingEnabled = isDebug
        verbose = isVerboseLevel
        VERBOSE = isVerboseLevel
        isVerbose = isVerboseLevel
        DEBUG_WRITE = isVerboseLevel
        minaLog = isVerboseLevel
        idleLog = isVerboseLevel
        debugMode = isVerboseLevel
        isDebugRus = isVerboseLevel
    }

    // ---- the lists of this package ----

    @JvmStatic
    fun isInAppDataWhiteList(context: Context, packageName: String?): Boolean =
        AppDataWhiteList.isWhitePackage(context, packageName)

    @JvmStatic
    fun isSupportedPackage(context: Context, packageName: String?): Boolean =
        AppDataWhiteList.isWhitePackage(context, packageName)

    @JvmStatic
    fun isBlackPackage(context: Context, packageName: String?, versionCode: Long): Boolean =
        IncompatibleAppList.isBlackPackage(context, packageName, versionCode)

    /** The incompatible app list holds the packages blocked from an SDK level on. */
    @JvmStatic
    fun isHighAndroidSdkBlackPackage(context: Context, packageName: String?, versionCode: Long): Boolean =
        IncompatibleAppList.isBlackPackage(context, packageName, versionCode)

    @JvmStatic
    fun isOSBlackPackage(context: Context, packageName: String?, versionCode: Long, osVersion: Int): Boolean =
        IncompatibleOsAppList.isBlackPackage(context, packageName, versionCode, osVersion)

    @JvmStatic
    fun getMediaType(context: Context, path: String?): Int = MediaTypeList.getMediaType(context, path)

    // ---- packages and plugins named by the config ----

    @JvmStatic
    fun isSpecialPackage(packageName: String?): Boolean = inList("special_packages", packageName)

    @JvmStatic
    fun isAllDataApp(packageName: String?): Boolean = inList("all_data_packages", packageName)

    @JvmStatic
    fun isRestrictedPackage(packageName: String?): Boolean = inList("restricted_packages", packageName)

    @JvmStatic
    fun isDowngradeAllowed(id: String?): Boolean = inList("downgrade_allowed", id)

    @JvmStatic
    fun isPairedAllowed(packageName: String?): Boolean = inList("paired_allowed", packageName)

    /** Packages counted as large apps when the remaining time is estimated. */
    @JvmStatic
    fun isAllowed(packageName: String?): Boolean = inList("large_packages", packageName)

    @JvmStatic
    fun isDebugAllowed(pluginId: String?): Boolean = debugMode && inList("debug_allowed_plugins", pluginId)

    @JvmStatic
    fun isPluginAllowed(pluginId: String?): Boolean = inList("allowed_plugins", pluginId)

    @JvmStatic
    fun isPluginBlocked(pluginId: String?): Boolean = inList("blocked_plugins", pluginId)

    @JvmStatic
    fun isPluginForbidden(pluginId: String?): Boolean = inList("forbidden_plugins", pluginId)

    @JvmStatic
    fun isAllVersionBlackPlugin(pluginId: String?): Boolean = inList("all_version_black_plugins", pluginId)

    /** A package listed as not restorable; logs why with the APK it came with. */
    @JvmStatic
    fun isBlackPackageForRestore(packageName: String?, fromNewPhone: Boolean, isSameVersion: Boolean, filePath: String?): Boolean {
        val black = inList("restore_black_packages", packageName)
        if (black) {
            Logger.i(TAG, "isBlackPackageForRestore $packageName fromNewPhone=$fromNewPhone sameVersion=$isSameVersion ${Logger.getSafePath(filePath)}")
        }
        return black
    }

    /** Packages whose folders are cloned as a whole (the super apps). */
    @JvmStatic
    fun isCloneFilterPackage(packageName: String?): Boolean =
        packageName != null && getConfig().maps["super_app_folders"]?.containsKey(packageName) == true

    @JvmStatic
    fun getSuperAppMap(context: Context?): Map<String, List<String>>? = getConfig().maps["super_app_folders"]

    @JvmStatic
    fun getSuperAppFolders(context: Context?, packageName: String?): List<String>? =
        getConfig().maps["super_app_folders"]?.get(packageName)

    /** Folders on the shared storage (relative to its root) that belong to a package. */
    @JvmStatic
    fun getPackagePaths(context: Context?, packageName: String?): Array<String> =
        getConfig().maps["package_folders"]?.get(packageName)?.toTypedArray() ?: emptyArray()

    @JvmStatic
    fun getExtraFolders(context: Context?, packageName: String?): Array<String> = getPackagePaths(context, packageName)

    @JvmStatic
    fun getPriorityPackageList(context: Context?): ArrayList<String> = ArrayList(list("priority_packages"))

    @JvmStatic
    fun getPriorityPackages(context: Context?): List<String> = list("priority_packages")

    @JvmStatic
    fun getDefaultAppPackages(context: Context?): List<String>? = list("default_app_packages").ifEmpty { null }

    @JvmStatic
    fun isDefaultApp(context: Context?, packageName: String?): Boolean = inList("default_app_packages", packageName)

    @JvmStatic
    fun getNoMediaBlackSet(): HashSet<String> = HashSet(list("no_media_black_packages"))

    @JvmStatic
    fun getForceStopPackages(): List<String> = list("force_stop_packages")

    // ---- switches and values of the config ----

    @JvmStatic
    fun isSogouEnabled(): Boolean = bool("sogou_enabled")

    @JvmStatic
    fun isSogouCustomEnabled(): Boolean = bool("sogou_custom_enabled")

    @JvmStatic
    fun isIflyEnabled(): Boolean = bool("ifly_enabled")

    @JvmStatic
    fun isSupport5gSwitch(): Boolean = bool("support_5g_switch")

    @JvmStatic
    fun isEnhancedModeEnabled(): Boolean = bool("enhanced_mode_enabled")

    @JvmStatic
    fun isIndoorEnabled(): Boolean = bool("indoor_enabled")

    /** Size in GiB above which a transfer moves to the 160 MHz 5 GHz hotspot. */
    @JvmStatic
    fun getSwitch160MThreshold(): Int =
        getConfig().values["switch_160m_threshold"]?.toIntOrNull() ?: DEFAULT_SWITCH_160M_THRESHOLD

    @JvmStatic
    fun getQrCodeContent(): String = getConfig().values["qr_code_content"] ?: getDownloadAddress()

    @JvmStatic
    fun getDownloadAddress(): String = getConfig().values["download_address"] ?: ""

    @JvmStatic
    fun getAndroidDownloadAddress(): String = getConfig().values["android_download_address"] ?: getDownloadAddress()

    // ---- packages and paths on this phone ----

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        return try {
            context.packageManager.getPackageInfo(packageName!!, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** A data migration service may be bound when its app is a system app or signed like this one. */
    @JvmStatic
    fun hasPermission(context: Context, packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        val pm = context.packageManager
        return try {
            val info = pm.getApplicationInfo(packageName!!, 0)
            (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0 ||
                pm.checkSignatures(context.packageName, packageName) == PackageManager.SIGNATURE_MATCH
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Android/data folder of a package on the storage of the given user. */
    @JvmStatic
    fun getAppDataPath(context: Context?, userId: Int, packageName: String): String =
        PathConstants.getAppDataPathForUser(packageName, userId)

    /** Logs what was copied of a package's data, when verbose logging is on. */
    @JvmStatic
    fun postBackupAppData(dstDataPath: String?, packageName: String?) {
        if (!verbose || dstDataPath == null) {
            return
        }
        var count = 0
        var size = 0L
        File(dstDataPath).walkTopDown().filter { it.isFile }.forEach {
            count++
            size += it.length()
        }
        Logger.v(TAG, "postBackupAppData $packageName files=$count size=$size")
    }

    // ---- the config ----

    internal fun value(name: String): String? = getConfig().values[name]

    internal fun list(name: String): List<String> = getConfig().lists[name] ?: emptyList()

    internal fun inList(name: String, value: String?): Boolean = value != null && list(name).contains(value)

    internal fun bool(name: String, default: Boolean = false): Boolean = value(name)?.toBoolean() ?: default

    private fun getConfig(): Config {
        config?.let { return it }
        val context = appContext ?: return Config()
        return loadConfig(context).also { config = it }
    }

    internal class Config {
        val values = HashMap<String, String>()
        val lists = HashMap<String, MutableList<String>>()
        val maps = HashMap<String, MutableMap<String, MutableList<String>>>()
    }

    private fun loadConfig(context: Context): Config {
        val fileName = "$FILTER_NAME.xml"
        var result: Config? = null
        if (!debugMode) {
            var rusXml: String? = null
            var rusVersion = -1
            try {
                context.contentResolver.query(
                    Uri.parse(ConstantCompat.getInstance().getRomUpdateUriString()), arrayOf("version", "xml"),
                    "filtername=\"$FILTER_NAME\"", null, null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        rusXml = cursor.getString(1)
                        rusVersion = cursor.getInt(0)
                    }
                }
            } catch (e: Exception) {
                Logger.w(TAG, "loadConfig query: ${e.message}")
            }
            if (TextUtils.isEmpty(rusXml)) {
                rusVersion = -1
            }
            result = openAsset(context, fileName)?.use { parseConfig(null, it, rusVersion) }
            if (result == null && !TextUtils.isEmpty(rusXml)) {
                result = parseConfig(rusXml, null, -1)
            }
        } else {
            val stream: InputStream? = try {
                FileInputStream(PathConstants.getInternalRootPathValue() + File.separator + fileName)
            } catch (e: FileNotFoundException) {
                Logger.i(TAG, "loadConfig debug mode but no file, use the asset")
                openAsset(context, fileName)
            } catch (e: Exception) {
                Logger.w(TAG, "loadConfig debug file: ${e.message}")
                openAsset(context, fileName)
            }
            result = stream?.use { parseConfig(null, it, -1) }
        }
        Logger.d(TAG, "loadConfig loaded=${result != null}")
        return result ?: Config()
    }

    private fun openAsset(context: Context, fileName: String): InputStream? = try {
        context.assets.open(fileName)
    } catch (e: Exception) {
        null
    }

    /**
     * Parses the config; returns null on a parse error, or when the stream's version is lower than
     * minVersion (the provider then holds the newer copy).
     */
    internal fun parseConfig(xml: String?, stream: InputStream?, minVersion: Int): Config? {
        return try {
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            if (!TextUtils.isEmpty(xml)) {
                parser.setInput(StringReader(xml))
            } else if (stream != null) {
                parser.setInput(stream, "UTF-8")
            } else {
                return null
            }
            val config = Config()
            var listName: String? = null
            var mapName: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "version" -> {
                            val version = parser.nextText().trim().toInt()
                            if (stream != null && TextUtils.isEmpty(xml) && minVersion > version) {
                                return null
                            }
                        }
                        "value" -> parser.getAttributeValue(null, "name")?.let {
                            config.values[it] = parser.nextText().trim()
                        }
                        "list" -> {
                            listName = parser.getAttributeValue(null, "name")
                            mapName = null
                        }
                        "map" -> {
                            mapName = parser.getAttributeValue(null, "name")
                            listName = null
                        }
                        "item" -> {
                            val key = parser.getAttributeValue(null, "key")
                            val text = parser.nextText().trim()
                            val currentMap = mapName
                            val currentList = listName
                            if (currentMap != null && key != null) {
                                config.maps.getOrPut(currentMap) { LinkedHashMap() }
                                    .getOrPut(key) { ArrayList() }.apply { if (text.isNotEmpty()) add(text) }
                            } else if (currentList != null && text.isNotEmpty()) {
                                config.lists.getOrPut(currentList) { ArrayList() }.add(text)
                            }
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && (parser.name == "list" || parser.name == "map")) {
                    listName = null
                    mapName = null
                }
                event = parser.next()
            }
            config
        } catch (e: Exception) {
            Logger.w(TAG, "parseConfig error: ${e.message}")
            null
        }
    }
}
