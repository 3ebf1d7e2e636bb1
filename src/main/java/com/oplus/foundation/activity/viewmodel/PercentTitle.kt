package com.oplus.foundation.activity.viewmodel

import android.content.Context
import android.os.Parcelable
import app.extensions.getStringOrNull
import foundation.selecteddata.ItemTitleProvider
import kotlinx.parcelize.Parcelize

/**
 * The big number of a progress page: the percent text the filters compute ("42", "100"), or a
 * state text by resource id (e.g. stopped) that replaces it.
 */
@Parcelize
data class PercentTitle @JvmOverloads constructor(
    var percent: String? = null,
    var formatResId: Int = 0
) : Parcelable, ItemTitleProvider {

    override fun getTitle(context: Context): CharSequence? {
        return if (formatResId != 0) formatResId.getStringOrNull(context) else percent
    }
}
