/*
 * Loads icons for list items as a Coil Fetcher. fetch switches on PackageUrl.source: it either
 * resolves an icon by item id through ModuleTypeHelper and the compat helpers, or, for id 16 with
 * source 1, reads the icon out of the apk at the item's path. The apk path takes the package
 * manager's icon first and may then replace it with the archive's own resource. Whenever a path
 * yields null, the bundled default app icon is returned, so every result carries a drawable.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.backup.util2.BitmapConverter
import app.backup.util2.ModuleTypeHelper
import app.itemmodel.getIconKey
import app.log.Logger
import coil.bitmap.BitmapPool
import coil.decode.DataSource
import coil.decode.Options
import coil.fetch.DrawableResult
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.size.Size
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat
import com.oplus.backuprestore.compat.brplugin.WeatherAppCompat
import com.oplus.backuprestore.compat.content.pm.PackageParserCompat
import com.oplus.backuprestore.compat.content.res.AssetManagerCompat
import com.oplus.backuprestore.compat.inputmethod.InputMethodBRCompat
import com.oplus.foundation.activity.adapter.bean.IItem
import com.realme.backuprestore.R
import java.io.File

class AppIconFetcher(private val context: Context) : Fetcher<PackageUrl> {

    /**
     * Coil caches by this string, so two PackageUrls whose items give the same icon key share one
     * cached icon even when their source differs.
     */
    override fun key(data: PackageUrl): String = data.item.getIconKey()


    override fun handles(data: PackageUrl) = true

    override suspend fun fetch(
        pool: BitmapPool, data: PackageUrl, size: Size, options: Options
    ): FetchResult {
        val item = data.item
        // Source 0 resolves by item id. Source 1 reads an apk only for id 16, falling back to the
        // id lookup when the apk gives nothing. Any other pair, such as source 1 with id 320 or
        // source 2, gives null and so the default icon.
        val drawable = when (data.source) {
            0 -> loadIconForItem(context, item)
            1 -> {
                if (item.id == "16") {
                    loadIconFromApk(context, item.path) ?: loadIconForItem(context, item)
                } else {
                    null
                }
            }
            else -> null
        }
        // The !! relies on the bundled sym_def_app_icon resource; the result is marked unsampled
        // and as coming from memory.
        return DrawableResult(
            drawable = drawable ?: ContextCompat.getDrawable(
                context,
                R.drawable.sym_def_app_icon
            )!!,
            isSampled = false,
            dataSource = DataSource.MEMORY
        )
    }

    /**
     * Returns null when the path is null, the file is missing or the package manager gives no
     * icon. Otherwise it returns that icon, replaced by the archive's own icon resource when that
     * resolves.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun loadIconFromApk(context: Context, apkFile: String?): Drawable? {
        var result: Drawable? = null
        apkFile?.takeIf { File(it).exists() }?.let { file ->
            // Without an icon from the package manager the apk yields no icon at all
            var icon = loadIconFromPackageManager(context, file) ?: return@let
            val iconResource = PackageParserCompat(file).getAppInfo()?.takeIf { it.icon > 0 }?.icon
            iconResource?.let {
                // A fresh AssetManager with the apk added lets a Resources built from this
                // context's display metrics and configuration resolve the archive's icon id; use
                // closes the manager once the drawable is taken.
                val resultAsset = AssetManagerCompat.getInstance().getAssetManager()?.use { asset ->
                    try {
                        val contextInfo = context.resources
                        AssetManagerCompat.getInstance().addAssetPath(asset, file)
                        val resourceInfo = Resources(
                            asset, contextInfo.displayMetrics, contextInfo.configuration
                        )
                        val apkIcon = resourceInfo.getDrawable(iconResource)
                        Logger.i("PackageFetcher", "getAppIconFromApkFile success")
                        apkIcon
                    } catch (ex: Resources.NotFoundException) {
                        Logger.e(
                            "PackageFetcher", "getAppIconFromApkFile, Resources.NotFoundException"
                        )
                        null
                    } catch (ex: LocalUnSupportedApiVersionException) {
                        Logger.e(
                            "PackageFetcher",
                            "getAppIconFromApkFile ,LocalUnSupportedApiVersionException"
                        )
                        null
                    }
                }
                // Only a loaded drawable overrides the package-manager icon; either caught
                // exception yields null here.
                if (resultAsset != null) {
                    icon = resultAsset
                }
            }
            result = icon
        }
        return result
    }

    /**
     * Reads the archive with flags 0 and points its ApplicationInfo at the file so loadIcon
     * resolves the icon from the archive. When a package is found, its icon goes through
     * BitmapConverter.convertAdaptiveDrawable. On UnsupportedOperationException, the value held at
     * that moment is returned, either null or the unconverted icon.
     */
    private fun loadIconFromPackageManager(context: Context, apkFile: String): Drawable? {
        var result: Drawable? = null
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageArchiveInfo(apkFile, 0)
            result = packageInfo?.applicationInfo?.apply {
                sourceDir = apkFile
                publicSourceDir = apkFile
            }?.loadIcon(packageManager)
            if (packageInfo != null) {
                result = BitmapConverter.convertAdaptiveDrawable(result)
            }
        } catch (e: UnsupportedOperationException) {
            Logger.e("PackageFetcher", "getAppIconFromPM error:$e")
        }
        return result
    }

    /**
     * Id 16 tries the item's package with its icon resource id, then the NoteAppCompat package
     * name with resource 0. Ids 320, 950, 960 and 1320 look up a launcher icon for the weather
     * package, default IME id, current IME id and IME name. Id 1530 uses a bundled drawable, and
     * any other id uses the item's package. Ids reaching launcher branches go through toInt, so
     * they must be numeric.
     */
    private fun loadIconForItem(context: Context, item: IItem): Drawable? {
        val type = item.id
        return when {
            type == "16" -> {
                ModuleTypeHelper.loadDrawable(
                    context, item.packageName, item.iconResourceId, -1
                ) ?: ModuleTypeHelper.loadDrawable(
                    context, NoteAppCompat.getInstance().getNotePackageName(item.packageName), 0, -1
                )
            }
            type == "320" -> {
                ModuleTypeHelper.getLauncherAppIcon(
                    context,
                    type.toInt(),
                    WeatherAppCompat.getInstance().getWeatherPackageName()
                )
            }
            type == "950" -> {
                val imi = InputMethodBRCompat.getInstance().getDefaultImeId()
                ModuleTypeHelper.getLauncherAppIcon(context, type.toInt(), imi)
            }
            type == "960" -> {
                val imi = InputMethodBRCompat.getInstance().getCurrentImeId()
                ModuleTypeHelper.getLauncherAppIcon(context, type.toInt(), imi)
            }
            type == "1320" -> {
                ModuleTypeHelper.getLauncherAppIcon(
                    context, type.toInt(), InputMethodBRCompat.getInstance().getImeName()
                )
            }
            type == "1530" -> {
                context.resources.getDrawable(R.drawable.icon_auto_fill, null)
            }
            else -> ModuleTypeHelper.getLauncherAppIcon(context, type.toInt(), item.packageName)
        }
    }
}
