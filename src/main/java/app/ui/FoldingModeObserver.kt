/*
 * Watches the global folding-mode setting and keeps the latest fold state in a companion field
 * that every instance shares, readable through isFolded. register subscribes, seeds that state and
 * stores the listener. Each later change of the setting re-reads it, updates the shared state and
 * notifies the listener. unregister stops callbacks and drops the listener, but isFolded keeps the
 * last value.
 */
package app.ui

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

/**
 * 折叠屏状态监听。
 */
class FoldingModeObserver(
    private val context: Context,
) : ContentObserver(null) {
    private lateinit var foldingModeUri: Uri

    private var listener: FoldStatusListener? = null

    init {
        foldingModeUri = Settings.Global.getUriFor("oplus_system_folding_mode")
    }

    fun register(
        contentResolver: ContentResolver,
        listener: FoldStatusListener,
    ) {
        contentResolver.registerContentObserver(foldingModeUri, false, this)
        this.listener = listener
        // Devices that don't fold always count as folded, and their setting is never read here.
        folded = if (!DeviceUtilCompat.instance.isFoldDevice()) true else readFoldingMode()
    }

    fun unregister(contentResolver: ContentResolver) {
        contentResolver.unregisterContentObserver(this)
        listener = null
    }

    override fun onChange(
        selfChange: Boolean,
        uri: Uri?,
    ) {
        super.onChange(selfChange, uri)
        // Changes reported for any other URI are ignored.
        if (foldingModeUri == uri) {
            updateFoldStatus()
        }
    }

    private fun updateFoldStatus() {
        val isFolding = readFoldingMode()
        folded = isFolding
        listener?.onFoldStatusChanged(isFolding)
    }

    fun readFoldingMode(): Boolean =
        Settings.Global.getInt(context.contentResolver, "oplus_system_folding_mode", -1) == 1

    interface FoldStatusListener {
        fun onFoldStatusChanged(folded: Boolean) {}
    }

    companion object {
        /**
         * A single field for the whole process, so the instance that wrote last decides the value.
         */
        private var folded: Boolean = false

        fun isFolded(): Boolean = folded
    }
}
