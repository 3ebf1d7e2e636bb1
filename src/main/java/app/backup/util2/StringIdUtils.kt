package app.backup.util2

import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import kotlin.jvm.JvmStatic

object StringIdUtils {
    /**
     * 根据系统版本或设备类型选择字符串 ID
     *
     * @param oldStringId 旧版本的字符串 ID
     * @param newStringId 新版本的字符串 ID
     * @return 选择的字符串 ID
     */
    @JvmStatic
    fun chooseStringId(oldStringId: Int, newStringId: Int): Int {
        // New string IDs apply on OplusOs or tablets; all other devices keep the old ones.
        return if (OSVersionCompat.getInstance().isOplusOs() || DeviceUtilCompat.isTablet()) {
            newStringId
        } else {
            oldStringId
        }
    }
}
