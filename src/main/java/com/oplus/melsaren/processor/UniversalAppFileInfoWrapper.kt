/*
 * Extends ApplicationFileInfoWrapper to carry an optional ABFileDataWriter.
 */
package com.oplus.melsaren.processor

import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper

class UniversalAppFileInfoWrapper(
    var abFileDataWriter: ABFileDataWriter? = null
) : ApplicationFileInfoWrapper()
