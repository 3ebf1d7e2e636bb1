package com.aldenex.transfersdk

import java.io.IOException

/**
 * The app-data backup stream does not follow the tar layout its reader expects.
 */
class AbFileFormatException(message: String) : IOException(message)
