package com.oplus.backuprestore.common.utils

/**
 * Thrown by the compat layer when the API it reaches by reflection is missing on this OS version;
 * callers catch this one type whatever the underlying failure was.
 */
class LocalUnSupportedApiVersionException : Exception {
    constructor() : super()
    constructor(cause: Throwable?) : super(cause)
}
