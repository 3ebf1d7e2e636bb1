/*
 * Keeps two feature maps, the features this device offers and those the paired device announced.
 * init fills the local map, getFeatureConfig turns it into JSON to send, setFeatureConfig parses
 * the peer's JSON into the paired map, and hasFeature reports a feature as active only when both
 * maps hold it. Commas are swapped for hyphens when sending and back when receiving.
 */
package com.oplus.melsaren.feature

import app.log.Logger
import app.log.SdkVersions
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import kotlin.jvm.JvmStatic

object FeatureConfig {
    const val TAG = "FeatureConfig"
    const val REGULAR = ","
    const val SUB_REGULAR = "-"
    const val TYPE_LOCAL = 0
    const val TYPE_PAIRED = 1
    private val mGson: Gson = Gson()
    /**
     * Keys are the feature's simple class name, and values are the singleton feature objects
     * themselves, so a later change to, say, RandomPortFeature.value shows up in the next
     * serialization.
     */
    private var mLocalFeatureConfig: HashMap<String, Feature> = HashMap()
    private var mPairedFeatureConfig: HashMap<String, Feature> = HashMap()

    @JvmStatic
    fun init() {
        Logger.i(TAG, "init")
        clearFeatureConfig()
        addFeature(RandomPortFeature)
        addFeature(AllAndroidDataFeature)
        addFeature(CryptoFeature)
        addFeature(SimplifyTransferAppFeature)
        // OptimizeAppFeature is offered only on Android S or newer and when tablet layout is not
        // allowed.
        if (SdkVersions.isAtLeastS() && !DeviceUtilCompat.getProxy().isTabletLayoutAllowed()) {
            addFeature(OptimizeAppFeature)
        }
    }

    /**
     * Also empties RandomPortFeature's value, so ports from an earlier session are not sent again.
     */
    @JvmStatic
    fun clearFeatureConfig() {
        Logger.i(TAG, "clearFeatureConfig")
        mLocalFeatureConfig.clear()
        mPairedFeatureConfig.clear()
        RandomPortFeature.clear()
    }

    @JvmStatic
    fun getFeatureConfig(): String? {
        var result: String? = null
        try {
            result = mGson.toJson(mLocalFeatureConfig)
            if (result != null) {
                result = result.replace(REGULAR, SUB_REGULAR)
            }
        } catch (e: JsonIOException) {
        }
        Logger.d(TAG, "getFeatureConfig: $result")
        return result
    }

    @JvmStatic
    fun getFeature(type: Int, key: String): Feature? {
        return when (type) {
            TYPE_LOCAL -> mLocalFeatureConfig[key]
            TYPE_PAIRED -> mPairedFeatureConfig[key]
            else -> null
        }
    }

    @JvmStatic
    fun setFeatureConfig(jsonString: String?): Boolean {
        Logger.d(TAG, "setFeatureConfig jsonString: $jsonString")
        if (jsonString == null) {
            return false
        }
        // Every hyphen turns into a comma, including any hyphen that was in a value before
        // sending.
        val newString = jsonString.replace(SUB_REGULAR, REGULAR)
        mPairedFeatureConfig = try {
            // Entries come back as plain Feature instances holding only their value, not as the
            // local singleton objects.
            mGson.fromJson<HashMap<String, Feature>?>(newString, object : TypeToken<HashMap<String, Feature?>?>() {}.type)
                ?: hashMapOf()
        } catch (e: JsonSyntaxException) {
            Logger.i(TAG, "JsonSyntaxException")
            hashMapOf()
        }
        if (mPairedFeatureConfig.isEmpty()) {
            Logger.d(TAG, "setFeatureConfig mPairedFeatureConfig is empty")
            return false
        }
        Logger.d(TAG, "setFeatureConfig mPairedFeatureConfig: keys[" + mPairedFeatureConfig.keys + "] , values["
                + mPairedFeatureConfig.values + "]")
        return true
    }

    @JvmStatic
    fun hasFeature(feature: Feature): Boolean {
        return mLocalFeatureConfig.containsKey(feature::class.java.simpleName)
                && mPairedFeatureConfig.containsKey(feature::class.java.simpleName)
    }

    @JvmStatic
    fun addFeature(feature: Feature) {
        val name: String = feature::class.java.simpleName
        mLocalFeatureConfig[name] = feature
    }
}
