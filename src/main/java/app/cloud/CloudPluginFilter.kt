/*
 * Filter chain for the cloud processors that skips plugins with either of the two listed unique
 * IDs and keeps all others, including a null plugin.
 */
package app.cloud

import app.filter.DefaultFilterChain
import com.oplus.backup.sdk.v2.host.PluginInfo

class CloudPluginFilter : DefaultFilterChain() {
  override fun shouldSkipPlugin(plugin: PluginInfo?): Boolean {
    plugin?.let {
      val id = plugin.getUniqueID()
      // Plugins with these unique IDs are skipped
      if ("930" == id || "790" == id) {
        return true
      }
    }
    return false
  }
}
