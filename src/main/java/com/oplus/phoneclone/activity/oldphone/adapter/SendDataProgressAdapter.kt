/*
 * Reuses the base data-progress adapter unchanged and passes the given context straight to its
 * constructor.
 */
package com.oplus.phoneclone.activity.oldphone.adapter

import android.content.Context
import com.oplus.melsaren.activity.adapter.AbstractMelsaRenDataProgressAdapter
class SendDataProgressAdapter(context: Context) : AbstractMelsaRenDataProgressAdapter(context)
