package clone

import android.content.Context
import app.log.Logger
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.backuprestore.common.base.BaseApplication
import com.realme.backuprestore.R
import java.io.File

/**
 * Helpers of the new phone's QR page: the download addresses a phone without this app is sent
 * to (settings in the string resources), and the folder the received data is migrated into.
 */
object CloneUtils {
    private const val TAG = "CloneUtils"

    /**
     * The page an Android phone of another brand opens when it scans the QR code without the app;
     * the QR content is appended to it as the query.
     */
    @JvmStatic
    fun getBaseUrl(context: Context): String = context.getString(R.string.phone_clone_download_url)

    /**
     * The download address shown as text when no QR image is shown.
     */
    @JvmStatic
    fun getDownloadUrl(context: Context): String = context.getString(R.string.phone_clone_download_url)

    /**
     * The hint put in front of the credentials in an iPhone's QR code: the page to get the app
     * from.
     */
    @JvmStatic
    fun getHint(): String =
        BaseApplication.getInstance().getString(R.string.phone_clone_iphone_download_url)

    /**
     * Creates the folder the received data lands in before the data migration services are asked
     * for their folders.
     */
    @JvmStatic
    fun createMigrationFolder(context: Context): Boolean {
        val folder = File(PathConstants.getInternalMelsaRenAppPathValue())
        val created = folder.isDirectory || folder.mkdirs()
        Logger.d(TAG, "createMigrationFolder ${Logger.mask(folder.path)} created:$created")
        return created
    }
}
