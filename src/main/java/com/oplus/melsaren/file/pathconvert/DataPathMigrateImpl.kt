/*
 * Supplies BaseDataPathMigrate with its interceptor list for /data/ paths: a single
 * DataPathMigrateInterceptorImpl, built on first request and reused after that.
 */
package com.oplus.melsaren.file.pathconvert

import pathmigrate.BaseDataPathMigrate
import pathmigrate.DataPathMigrateInterceptorImpl
import pathmigrate.MigrateInterceptor

class DataPathMigrateImpl: BaseDataPathMigrate() {
    private val mIntercepts: List<MigrateInterceptor> by lazy {
        listOf(DataPathMigrateInterceptorImpl())
    }

    override fun getIntercepts(): List<MigrateInterceptor> {
        return mIntercepts
    }
}
