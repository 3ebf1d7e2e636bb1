package com.oplus.melsaren.thirdPlugin.settingitems

/** A setting has no value on this phone and its config gives no default, so nothing is backed up for it. */
class DefaultValueNotSetException(message: String) : Exception(message)
