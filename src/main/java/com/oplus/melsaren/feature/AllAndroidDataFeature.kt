package com.oplus.melsaren.feature

/**
 * When both phones list it, the whole Android/data folder of each app is sent, not only the filtered paths.
 */
object AllAndroidDataFeature : Feature("")
