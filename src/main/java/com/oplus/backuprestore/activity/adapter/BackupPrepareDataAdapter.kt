/*
 * A prepare-data adapter for the backup screen, adding nothing to its base.
 */
package com.oplus.backuprestore.activity.adapter

import android.content.Context
import com.oplus.foundation.activity.adapter.AbstractPrepareDataAdapter

class BackupPrepareDataAdapter(context: Context) : AbstractPrepareDataAdapter(context)
