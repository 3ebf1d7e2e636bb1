/*
 * Reuses AbstractMelsaRenDataProgressAdapter unchanged, adding only a concrete type built from a
 * Context.
 */
package com.oplus.melsaren.activity.newphone.fragment.adapter

import android.content.Context
import com.oplus.melsaren.activity.adapter.AbstractMelsaRenDataProgressAdapter

class ReceiveDataProgressAdapter(context: Context) : AbstractMelsaRenDataProgressAdapter(context)
