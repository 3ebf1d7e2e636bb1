package com.oplus.melsaren.feature

/**
 * When both phones list it, an app the new phone already has in the same version is not sent
 * again (its APK is skipped, only its data goes).
 */
object SimplifyTransferAppFeature : Feature("")
