/*
 * Forwards every IUserManagerCompat call to a delegate, which by default is whatever
 * UserManagerCompatProvider.create() returns.
 */
package com.oplus.backuprestore.compat.os

import app.compat2.UserManagerCompatProvider

class UserManagerCompatProxy(private val delegate: IUserManagerCompat = UserManagerCompatProvider.create()) :
    IUserManagerCompat by delegate
