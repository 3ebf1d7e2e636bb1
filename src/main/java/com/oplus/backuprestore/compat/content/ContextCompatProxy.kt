/*
 * Forwards startActivityAsUser unchanged to an IContextCompat, by default the one from
 * ContextCompatFactory.getContextCompat(). ContextCompat creates this class by its name.
 */
package com.oplus.backuprestore.compat.content

import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import app.compat.ContextCompatFactory

class ContextCompatProxy(private val compat: IContextCompat = ContextCompatFactory.getContextCompat()) : IContextCompat{
    override fun startActivityAsUser(intent: Intent, option: Bundle, userHandle: UserHandle) =
    compat.startActivityAsUser(intent, option, userHandle)
}
