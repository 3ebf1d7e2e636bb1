/*
 * Forwards every broadcast call to the object that BroadcastCompatFactory.create() returns by
 * default.
 */
package com.oplus.backuprestore.compat.broadcast

import broadcast.BroadcastCompatFactory

class BroadcastCompatProxy(
    private val compat: IBroadcastCompat = BroadcastCompatFactory.create()
) : IBroadcastCompat by compat
