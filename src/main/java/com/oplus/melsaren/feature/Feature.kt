/*
 * Base feature type holding a mutable string value carried between devices.
 */
package com.oplus.melsaren.feature

open class Feature(var value: String)
