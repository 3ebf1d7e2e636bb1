/*
 * Holds its target only through a WeakReference, so queued messages don't keep it alive. Each
 * message goes to onMessage if the target still exists; otherwise it is logged and dropped.
 * super.handleMessage runs either way.
 */
package handler

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import java.lang.ref.WeakReference

abstract class StaticHandler<T : Any>(ref: T, looper: Looper) : Handler(looper) {

    private var weakRef = WeakReference(ref)

    override fun handleMessage(msg: Message) {
        val ref = weakRef.get()
        if (null != ref) {
            onMessage(msg, ref)
        } else {
            Log.e("BRE-StaticHandler", "mRef release")
        }
        super.handleMessage(msg)
    }

    /**
     * 处理消息
     * @param msg 消息
     * @param ref 对象
     */
    abstract fun onMessage(msg: Message?, ref: T)

    companion object
}
