package com.oplus.backuprestore.compat.codebook

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Implementations are created by class name through ReflectClassNameInstance, so they need a
 * constructor that reflection can call.
 */
interface ICodeBookCompat: ReflectClassNameInstance {
    /**
     * if support codebook
     * @return Boolean
     */
    fun isCodeBookSupported(): Boolean

    /**
     * get codebook package
     * @return String
     */
    fun getCodeBookPackage(): String

    /**
     * get verify action
     * @return String
     */
    fun getVerifyAction(): String

    /**
     * The parameter may be null; the return type is non-null, so an unavailable value is returned
     * as an empty string.
     */
    fun getTeeSecureValue(teeSecureParam: String?): String

    fun destroy()

    fun handleBundle(bundle: Bundle)

    /**
     * The value may be null.
     */
    fun setCodeBookParam(value: String?)
}
