/*
 * Chooses where an app's Android data directory is found: the multi-user data path when both
 * devices have AllAndroidDataFeature, otherwise the path from the transfer filter list.
 */
package com.oplus.melsaren.feature

import android.content.Context
import app.clone.filter.TransferFilterList
import com.oplus.backuprestore.utils.MultiUserUtils
import kotlin.jvm.JvmStatic

object FeatureModel {

    @JvmStatic
    fun getAndroidDataPath(context: Context, userId: Int, packageName: String?): String? {
        return if (FeatureConfig.hasFeature(AllAndroidDataFeature)) {
            MultiUserUtils.getMultiUserDataPath(packageName, userId)
        } else {
            TransferFilterList.getAndroidDataPath(context, userId, packageName)
        }
    }
}
