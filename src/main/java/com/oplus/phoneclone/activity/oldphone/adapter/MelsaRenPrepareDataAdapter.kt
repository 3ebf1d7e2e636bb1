/*
 * Adds nothing to its base adapter; it only passes the context through.
 */
package com.oplus.phoneclone.activity.oldphone.adapter

import android.content.Context
import com.oplus.foundation.activity.adapter.AbstractPrepareDataAdapter

class MelsaRenPrepareDataAdapter(context: Context) : AbstractPrepareDataAdapter(context)
