/*
 * Holds one blocked request's pending flag, reply holder and monitor.
 */
package backup

import android.os.Bundle
import java.util.concurrent.atomic.AtomicBoolean

class PendingReturn {
    val pending = AtomicBoolean(true)
    val returnBundle = Bundle()
    val lock = Object()
}
