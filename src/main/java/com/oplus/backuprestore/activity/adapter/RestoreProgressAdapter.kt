/*
 * A progress adapter for restore, with all behavior inherited.
 */
package com.oplus.backuprestore.activity.adapter

import android.content.Context

class RestoreProgressAdapter(context: Context) : BRProgressAdapter(context)
