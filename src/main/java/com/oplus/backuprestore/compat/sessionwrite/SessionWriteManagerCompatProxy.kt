/*
 * Forwards all calls to the implementation from SessionWriteManagerCompatFactory, or to one passed
 * in.
 */
package com.oplus.backuprestore.compat.sessionwrite

import sessionwritefactory.SessionWriteManagerCompatFactory

class SessionWriteManagerCompatProxy(
    private val compat: ISessionWriteManagerCompat = SessionWriteManagerCompatFactory.getInstance()
) : ISessionWriteManagerCompat by compat
