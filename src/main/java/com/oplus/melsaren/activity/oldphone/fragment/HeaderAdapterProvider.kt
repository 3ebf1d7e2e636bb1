/*
 * Singleton function that builds a new HeaderAdapter, constructed with 1, on every invocation.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.melsaren.activity.adapter.HeaderAdapter

internal object HeaderAdapterProvider : () -> HeaderAdapter {
    override fun invoke(): HeaderAdapter {
        return HeaderAdapter(1)
    }
}
