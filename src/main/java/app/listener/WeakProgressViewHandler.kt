/*
 * Forwards every transfer callback to a wrapped handler that is held only weakly, so keeping this
 * wrapper alive does not keep the handler alive. Each call looks the handler up again and does
 * nothing once it has been collected.
 */
package app.listener

import android.os.Bundle
import transfer.TransferCallback
import java.lang.ref.WeakReference

/**
 * 强引用导致的内存泄露
 */
class WeakProgressViewHandler(progressViewHandler: TransferCallback) : TransferCallback {

    /**
     * This is the only link to the wrapped handler. Once get() returns null, every void callback
     * is skipped and isStopSpeedLimit falls back to false.
     */
    @JvmField
    val handlerRef: WeakReference<TransferCallback> = WeakReference(progressViewHandler)

    override fun onStart(bundle: Bundle?) {
        handlerRef.get()?.onStart(bundle)
    }

    override fun onPause(bundle: Bundle?) {
        handlerRef.get()?.onPause(bundle)
    }

    override fun onResume(bundle: Bundle?) {
        handlerRef.get()?.onResume(bundle)
    }

    override fun onResult(result: Int, backgroundTransferStarted: Boolean) {
        handlerRef.get()?.onResult(result, backgroundTransferStarted)
    }

    override fun onComplete(bundle: Bundle?) {
        handlerRef.get()?.onComplete(bundle)
    }

    override fun onError(bundle: Bundle?) {
        handlerRef.get()?.onError(bundle)
    }

    override fun onCancel(bundle: Bundle?) {
        handlerRef.get()?.onCancel(bundle)
    }

    override fun onProgress(currentUnitId: Int, totalUnitCount: Int) {
        handlerRef.get()?.onProgress(currentUnitId, totalUnitCount)
    }

    override fun onFinish(bundle: Bundle?) {
        handlerRef.get()?.onFinish(bundle)
    }

    /**
     * return wrapped progress handler is canceled or not
     */
    override fun isStopSpeedLimit(): Boolean = handlerRef.get()?.isStopSpeedLimit() ?: false
}
