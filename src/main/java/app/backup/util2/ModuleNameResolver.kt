/*
 * Turns a backup module id into a display name. An autofill id gets the autofill plugin name, and
 * a known numeric id gets its string resource. Any other id falls back to the label of the given
 * package, or of an input-method value for some ids. Labels found this way are kept in an
 * in-memory cache keyed by language, id and package.
 */
package app.backup.util2

import android.content.Context
import com.oplus.backuprestore.compat.brplugin.ApplicationBRPluginFilterCompat
import com.oplus.backuprestore.compat.inputmethod.InputMethodBRCompat
import com.realme.backuprestore.R
import java.util.Locale

object ModuleNameResolver {
    // 模块ID到字符串资源ID的映射表
    private val moduleResIds = hashMapOf(
    1 to R.string.contact_module,
    2 to R.string.sms_module,
    4 to R.string.mms_module,
    8 to R.string.calendar_module,
    16 to R.string.app_module,
    272 to R.string.callrecord_module,
    288 to R.string.clock_module,
    304 to R.string.browser_module,
    320 to R.string.weather_module,
    400 to R.string.cloud_note,
    818005 to R.string.cloud_note,
    624 to R.string.user_oplus_center,
    384 to R.string.system_setting,
    818010 to R.string.system_setting,
    608 to R.string.sim_settings,
    640 to R.string.number_settings,
    656 to R.string.oplus_gesture,
    352 to R.string.launcher_layout,
    818006 to R.string.launcher_layout,
    64 to R.string.music_module,
    32 to R.string.picture_module,
    96 to R.string.video_title,
    128 to R.string.document_title,
    2304 to R.string.ios_pic,
    2305 to R.string.ios_video,
    1290 to R.string.third_setting_config,
    832 to R.string.system_preferences,
    816 to R.string.sms_title,
    919006 to R.string.launcher_layout,
    919010 to R.string.system_setting
    )

    private val packageNameCache = HashMap<String, String>()

    fun getModuleName(id: String, pkgName: String?, context: Context): String? {
        if (ModuleTypeHelper.isAutoFillId(id)) {
            return ModuleTypeHelper.getAutoFillPluginName(context)
        }
        // A non-numeric id parses to null and finds no entry, and takeIf skips any non-positive
        // resource id. Several ids share one resource; for example, 400 and 818005 both give the
        // cloud note name.
        val moduleName = moduleResIds[id.toIntOrNull()]
            ?.takeIf { it > 0 }
            ?.let { context.getString(it) }

        // 如果通过映射表找到了名称，直接返回
        if (moduleName != null) {
            return moduleName
        }

        val language = Locale.getDefault().language
        // The language is part of the key, so after a locale change new labels are looked up and
        // stored instead of old ones being reused.
        val key = language + "-" + id + "-" + pkgName
        var packageName = packageNameCache[key]
        // A null pkgName skips the label lookup, so the result is whatever the cache holds for
        // that key.
        if (packageName == null && pkgName != null) {
            var packageTemp: String? = pkgName

            // 处理特殊的插件类型
            packageTemp = when (id) {
                "950" ->
                    InputMethodBRCompat.getInstance().getDefaultImeId()

                "960" ->
                    InputMethodBRCompat.getInstance().getCurrentImeId() 

                "1320" ->
                    InputMethodBRCompat.getInstance().getImeName()


                else -> packageTemp
            }

            // 获取应用显示的标签名称
            val label = ApplicationBRPluginFilterCompat.getInstance().getAppLabel(packageTemp)
            // Only non-empty labels are cached. A missing or empty label returns null and is
            // looked up again on the next call.
            if (label?.isNotEmpty() == true) {
                packageName = label
                packageNameCache[key] = label
            }
        }
        return packageName
    }

    fun getModuleTitle(id: String, pkgName: String?, context: Context): String? = getModuleName(id, pkgName, context)
}
