/*
 * Forwards every environment call to the provider-created implementation, unless another is
 * supplied.
 */
package com.oplus.backuprestore.compat.os

import app.compat2.EnvironmentCompatProvider

class EnvironmentCompatProxy(private val compat: IEnvironmentCompat = EnvironmentCompatProvider.create()):
    IEnvironmentCompat by compat
