package com.oplus.melsaren.feature

/**
 * When both phones list it, apps are optimized (compiled) on the new phone after they are installed.
 */
object OptimizeAppFeature : Feature("")
