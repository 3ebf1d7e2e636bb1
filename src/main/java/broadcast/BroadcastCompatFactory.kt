/*
 * Returns a new broadcast helper on each call, choosing BroadcastCompatV113 when OSVersionCompat
 * reports isAtLeastTarget and BroadcastCompatVL otherwise, both behind IBroadcastCompat.
 */
package broadcast

import com.oplus.backuprestore.compat.broadcast.BroadcastCompatV113
import com.oplus.backuprestore.compat.broadcast.BroadcastCompatVL
import com.oplus.backuprestore.compat.broadcast.IBroadcastCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * 功能描述 创建广播管理
 *
 */

object BroadcastCompatFactory {

    /**
     * 创建广播管理
     */
    fun create(): IBroadcastCompat {
        return if (OSVersionCompat.getInstance().isAtLeastTarget()) {
            BroadcastCompatV113()
        } else {
            BroadcastCompatVL()
        }
    }
}
