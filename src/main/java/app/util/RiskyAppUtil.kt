/*
 * Collects installed packages that appear in a bundled XML list and whose native library folder is
 * not arm64, and turns them into an app-store URL. All state lives in this singleton. init caches
 * the native-arch and CPU checks, then fills the package set on a background thread, so
 * addToNeedUpdateApps matches nothing until that parse finishes. encodeUrl joins the collected
 * packages, isUrlSupported hands that URL to AppStoreLinkUtil, and clearNeedUpdateApps empties the
 * list for the next round.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.os.Build
import app.log.Logger
import com.oplus.foundation.BackupRestoreApplication
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.HashSet
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Node
import org.xml.sax.SAXException

/**
 *说明是否风险迁移的应用：
 *1. 迁移的应用是32位应用
 *2. 迁移的应用有新版本支持64位
 *3. 迁移的应用需要是系统所支持的TOP 1000
 */

object RiskyAppUtil {
    private const val TAG = "RiskyAppUtil"

    private const val TOP_1000_FILE_PATH = "apps_support_32_to_64_update_guide_list.xml"

    /**
     * Attribute read from each element child of the XML root.
     */
    private const val PATTERN_PACKAGE_NAME = "packageName"

    private const val ATTR_PACKAGE_NAME = "package_name="
    private const val GO_BACK_KEY = "goback=1"
    private const val URL_PREFIX = "oaps://mk/mu?"
    private const val ARM64 = "arm64"
    /**
     * Kept in insertion order; addToNeedUpdateApps keeps it free of duplicates.
     */
    private val needUpdateApps = mutableListOf<String>()
    private val top1000Packages = HashSet<String>()
    /**
     * Once true, isCpuSupportArm64 and canUseNativeArch return the cached values instead of
     * checking again.
     */
    private var isCacheReady = false
    private var cachedAppCheck = false
    private var isCpuArm64 = false

    /**
     * Returns true only when the package was newly added. The short-circuit order means the
     * package manager is queried only for listed packages that were not yet added.
     */
    @JvmStatic
    fun addToNeedUpdateApps(pkgName: String): Boolean {
        // 将没有添加过的包先判断是否为TOP应用，再判断是否为32位应用
        return if (!needUpdateApps.contains(pkgName)
            && isTop1000App(pkgName)
            && isAppArm32(pkgName)
        ) {
            needUpdateApps.add(pkgName)
            Logger.d(TAG, "addToNeedUpdateAppsList: add package--${pkgName}")
            true
        } else {
            false
        }
    }

    /**
     * Both checks run before isCacheReady is set, so they take their live paths and their results
     * become the cache.
     */
    @JvmStatic
    fun init(context: Context) {
        cachedAppCheck = canUseNativeArch()
        isCpuArm64 = isCpuSupportArm64()
        isCacheReady = true
        // 异步加载Top1000App名单
        Thread {
            initTop1000AppList(context)
        }.start()
    }

    /**
     * 将xml中的包名属性读入集合
     */
    @JvmStatic
    private fun initTop1000AppList(context: Context) {
        val startTime = System.currentTimeMillis()
        try {
            context.assets.open(TOP_1000_FILE_PATH).use { ins ->
                val db = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                val doc = db.parse(ins)
                doc.documentElement.childNodes?.apply {
                    for (i in 0 until length) {
                        val node = item(i)
                        // Non-element children such as whitespace text are skipped. Each caught
                        // failure is only logged, leaving the set empty because parsing finishes
                        // before any add.
                        if (node.nodeType == Node.ELEMENT_NODE) {
                            node.attributes.getNamedItem(PATTERN_PACKAGE_NAME).nodeValue?.let {
                                top1000Packages.add(it)
                            }
                        }
                    }
                }
            }
            Logger.i(
                TAG,
                "initTop1000AppList: parse ${top1000Packages.size} apps, cost time is ${System.currentTimeMillis() - startTime}"
            )
        } catch (e: ParserConfigurationException) {
            Logger.e(TAG, "initTop1000AppList: err: ${e.message}")
        } catch (e: FileNotFoundException) {
            Logger.e(TAG, "initTop1000AppList: err: ${e.message}")
        } catch (e: IOException) {
            Logger.e(TAG, "initTop1000AppList: err: ${e.message}")
        } catch (e: SAXException) {
            Logger.e(TAG, "initTop1000AppList: err: ${e.message}")
        }
    }

    /**
     * Without a cache, this returns true when any supported ABI equals arm64-v8a, ignoring case.
     */
    @JvmStatic
    fun isCpuSupportArm64(): Boolean {
        if (isCacheReady) {
            return isCpuArm64
        } else {
            if (Build.SUPPORTED_ABIS.any { abi ->
                    abi.equals("arm64-v8a", true)
                }) {
                Logger.i(TAG, "isCpuSupportArm64: true")
                return true
            }
            Logger.i(TAG, "isCpuSupportArm64: false")
            return false
        }
    }

    /**
     * 在url中拼接上筛选出的应用名单，前往应用商店
     */
    fun encodeUrl(): String {
        val url = StringBuilder().apply {
            append(URL_PREFIX)
            if (needUpdateApps.size > 0) {
                append(ATTR_PACKAGE_NAME)
                for (i in 0 until needUpdateApps.size) {
                    if (i == needUpdateApps.size - 1) {
                        append(needUpdateApps.get(i)).append("&")
                    } else {
                        append(needUpdateApps.get(i)).append("|")
                    }
                }
            }
            append(GO_BACK_KEY)
        }
        Logger.i(TAG, "encodeUrl: ***")
        return "$url"
    }

    /**
     * Returns the last path segment, e.g. /data/app/x/lib/arm64 gives arm64. With no separator,
     * lastIndexOf gives -1, so the whole string is returned.
     */
    private fun getArchByNativeLibraryDir(nativeLibraryDir: String): String {
        if (nativeLibraryDir.isEmpty()) {
            return ""
        }
        try {
            val idx = nativeLibraryDir.lastIndexOf(File.separator) + 1
            nativeLibraryDir.substring(idx).let {
                return it
            }
        } catch (e: Exception) {
            Logger.e(TAG, "getArchByNativeLibraryDir failed: ${e.message}")
        }
        return ""
    }

    private fun isAppArm32(pkgName: String): Boolean {
        if (pkgName.isEmpty()) {
            return false
        }

        var isArm32 = false
        try {
            val globalContext = BackupRestoreApplication.getGlobalContext()
            val info =
                globalContext.packageManager.getApplicationInfo(pkgName, 0)

            // Any folder name other than arm64, ignoring case, counts as 32-bit, including an
            // empty one. A lookup failure, such as an uninstalled package, leaves the result
            // false.
            val nativeLibraryDir = info.nativeLibraryDir
            val arch = getArchByNativeLibraryDir(nativeLibraryDir)
            // 这里可能arm32 -> arm -> arm64-v8a，所以采用arm64进行判断
            isArm32 = !arch.equals(ARM64, true)
        } catch (e: Exception) {
            Logger.e(TAG, "getArchByNativeLibraryDir failed: ${e.message}")
        }
        Logger.d(TAG, "isAppArm32: $pkgName, $isArm32")
        return isArm32
    }

    /**
     * 尝试拉起应用商店
     * 参数：
     * context：上下文
     */
    @JvmStatic
    fun isUrlSupported(context: Context): Boolean {
        // Builds the URL from the current list and returns launchAppStore's result; any exception
        // gives false.
        var res = false
        try {
            val uri = Uri.parse(encodeUrl())
            res = AppStoreLinkUtil.launchAppStore(uri, context)
        } catch (e: Exception) {

        }
        return res
    }

    /**
     * Returns the live list itself, so later adds and clears show through it.
     */
    @JvmStatic
    fun getNeedUpdateApps(): List<String> {
        return needUpdateApps
    }

    /**
     * Until init caches the value, every call asks AppStoreLinkUtil.isSupportLaunchApp.
     */
    fun canUseNativeArch(): Boolean {
        // There is no high probability of changing, using cached data here
        return if (isCacheReady) {
            cachedAppCheck
        } else {
            AppStoreLinkUtil.isSupportLaunchApp()
        }
    }

    private fun isTop1000App(pkgName: String): Boolean {
        return top1000Packages.contains(pkgName)
    }

    /**
     * 如果不需要跳转应用商店，就调一下，把列表数据清空
     */
    @JvmStatic
    fun clearNeedUpdateApps() {
        needUpdateApps.clear()
    }
}
