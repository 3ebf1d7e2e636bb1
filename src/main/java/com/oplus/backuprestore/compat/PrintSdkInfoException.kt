package com.oplus.backuprestore.compat

import android.os.Build

/**
 * 按照异常注入sdk版本
 */
class PrintSdkInfoException(message: String?) :
    Exception("${"sdk:"}${Build.VERSION.SDK_INT}, $message") {
}
