/*
 * Picks the feature compat: FeatureCompatV113 when OSVersionCompat reports the target version or
 * later, otherwise FeatureCompatVL. Each call makes a new instance.
 */
@file:JvmName("FeatureCompatFactory")

package app.feature

import com.oplus.backuprestore.compat.feature.FeatureCompatV113
import com.oplus.backuprestore.compat.feature.FeatureCompatVL
import com.oplus.backuprestore.compat.feature.IFeatureCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat

fun createFeatureCompat(): IFeatureCompat {
  return if (OSVersionCompat.getInstance().isAtLeastTarget()) {
    FeatureCompatV113()
  } else {
    FeatureCompatVL()
  }
}
