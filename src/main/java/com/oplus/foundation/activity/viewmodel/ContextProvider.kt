/*
 * Supplies the global application context, fetched again on each call.
 */
package com.oplus.foundation.activity.viewmodel

import android.content.Context
import com.oplus.foundation.BackupRestoreApplication

val ContextProvider: () -> Context = { BackupRestoreApplication.getGlobalContext() }
