/*
 * Forwards every codebook call unchanged to one ICodeBookCompat proxy, so all behavior comes from
 * the class named in Holder, which is created by reflection and cast to the interface. Callers
 * share the single CodeBookCompat returned by getInstance.
 */
package com.oplus.backuprestore.compat.codebook

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class CodeBookCompat(private val proxy: ICodeBookCompat): ICodeBookCompat{

    companion object InstanceHolder{

        @JvmStatic
        fun getInstance(): CodeBookCompat {
            return Holder.instance
        }

        object Holder {
            /**
             * Proxy implementation created by class name.
             */
            val proxy: ICodeBookCompat =
                ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.codebook.CodeBookCompatProxy") as ICodeBookCompat
            /**
             * Holder's fields are set when the object is first touched, which the JVM does once
             * and thread-safely, so the reflective lookup runs on the first getInstance call and
             * every caller gets the same instance. A null or wrong-type result makes the cast
             * above throw at that point.
             */
            val instance: CodeBookCompat = CodeBookCompat(proxy)
        }

    }

    override fun getCodeBookPackage(): String {
        return proxy.getCodeBookPackage()
    }

    override fun getVerifyAction(): String {
        return proxy.getVerifyAction()
    }

    override fun getTeeSecureValue(teeSecureParam: String?): String {
        return proxy.getTeeSecureValue(teeSecureParam)
    }

    override fun isCodeBookSupported(): Boolean {
        return proxy.isCodeBookSupported()
    }

    override fun destroy() {
        return proxy.destroy()
    }

    override fun handleBundle(bundle: Bundle) {
        return proxy.handleBundle(bundle)
    }

    override fun setCodeBookParam(value: String?) {
        return proxy.setCodeBookParam(value)
    }
}
