/*
 * Implements setBoost as a no-op that ignores type and value.
 */
package com.oplus.backuprestore.compat.hypnusservice

class HypnusServiceCompatProxy : IHypnusServiceCompat {
  override fun setBoost( type: Int, value: Int) = Unit
}
