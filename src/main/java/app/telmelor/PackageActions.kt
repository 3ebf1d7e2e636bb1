/*
 * Package-name callbacks; only onInstalled has a default, doing nothing.
 */
package app.telmelor

interface PackageActions {

    fun onInstalled(pkg: String) {

    }

    fun onRemoved(pkg: String)

    fun onUpdated(pkg: String)

}
