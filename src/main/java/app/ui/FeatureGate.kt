/*
 * Feature switch whose default implementation reports enabled unless an implementer overrides it.
 */
package app.ui

interface FeatureGate {
    fun isEnabled(): Boolean = true
}
