/*
 * A progress adapter for backup, with all behavior inherited.
 */
package com.oplus.backuprestore.activity.adapter

import android.content.Context

class BackupProgressAdapter(context: Context) : BRProgressAdapter(context)
