/*
 * Forwards every service lookup to the provider-created implementation, unless another is
 * supplied.
 */
package com.oplus.backuprestore.compat.os

import app.compat2.ServiceManagerCompatProvider

class ServiceManagerCompatProxy(private val compat: IServiceManagerCompat = ServiceManagerCompatProvider.create()):
    IServiceManagerCompat by compat
