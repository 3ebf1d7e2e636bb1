package app.settingitem

/**
 * Ids of setting items that are read and restored by dedicated functions
 * instead of the system settings tables.
 */
object SupportedFunctionIds {
    // NFC
    const val NFC = 1000

    /**
     * If there is a new function support, add the function uniqueId into this[supportedIds].
     * Note: MUST call[restoreFunctionItem] to deal with the different function
     */
    val supportedIds = listOf(NFC)
}
