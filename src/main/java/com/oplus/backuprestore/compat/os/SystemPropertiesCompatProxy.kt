/*
 * Forwards each system property call unchanged to an ISystemPropertiesCompat, which defaults to
 * the one built by SystemPropertiesCompatProvider, so the class can be built without arguments.
 * Results and exceptions pass through untouched.
 */
package com.oplus.backuprestore.compat.os

import app.compat2.SystemPropertiesCompatProvider

class SystemPropertiesCompatProxy(
private val compat: ISystemPropertiesCompat = SystemPropertiesCompatProvider.create()
) : ISystemPropertiesCompat {
    override fun getProperty(key: String, defaultValue: String): String =
        compat.getProperty(key, defaultValue)

    override fun getBooleanProperty(key: String, defaultValue: Boolean): Boolean =
        compat.getBooleanProperty(key, defaultValue)

    override fun setProperty(key: String, `val`: String?) =
        compat.setProperty(key, `val`)

    override fun getIntProperty(key: String, defaultValue: Int) =
        compat.getIntProperty(key, defaultValue)
}
