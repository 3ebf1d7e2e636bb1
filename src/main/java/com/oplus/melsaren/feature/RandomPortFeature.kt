/*
 * Feature whose value carries four random ports as JSON with commas turned into hyphens.
 * createRandomPort makes the ports, setValue stores them on this object, and getValue parses
 * either this object's value or a string passed in.
 */
package com.oplus.melsaren.feature

import android.text.TextUtils
import app.log.Logger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.security.SecureRandom

object RandomPortFeature : Feature("") {
    const val ERR_PORT = -1
    const val DEF_PORT = 8939

    /**
     * These bounds set the range from which random ports are drawn.
     */
    const val MIN_PORT = 49152
    const val MAX_PORT = 65535

    const val KEY_RANDOM_PORT_MINA_1 = "randomPortMina1"
    const val KEY_RANDOM_PORT_MINA_2 = "randomPortMina2"
    const val KEY_RANDOM_PORT_SOCKET_1 = "randomPortSocket1"
    const val KEY_RANDOM_PORT_SOCKET_2 = "randomPortSocket2"

    private val mGson: Gson = Gson()
    /**
     * nextInt(65535 - 49152) gives 0 to 16382, so ports fall in 49152 to 65534; the four draws are
     * independent and may coincide.
     */
    private fun generateRandomPort(): Int {
        return SecureRandom().nextInt(MAX_PORT - MIN_PORT) + MIN_PORT
    }

    fun createRandomPort(): HashMap<String, String> {
        return hashMapOf(
            KEY_RANDOM_PORT_MINA_1 to generateRandomPort().toString(),
            KEY_RANDOM_PORT_MINA_2 to generateRandomPort().toString(),
            KEY_RANDOM_PORT_SOCKET_1 to generateRandomPort().toString(),
            KEY_RANDOM_PORT_SOCKET_2 to generateRandomPort().toString(),
        )
    }

    /**
     * Defaults to this object's own value; an empty string gives an empty map before any parsing.
     */
    fun getValue(jsonString: String = value): HashMap<String, String> {
        if (TextUtils.isEmpty(jsonString)) {
            Logger.i(TAG, "value is empty.")
            return HashMap()
        }
        val newString = jsonString.replace(
            FeatureConfig.SUB_REGULAR, FeatureConfig.REGULAR)
        val randomPort: HashMap<String, String> = try {
            mGson.fromJson(newString, object : TypeToken<HashMap<String, String?>?>() {}.type)
        } catch (e: JsonSyntaxException) {
            Logger.i(TAG, "JsonSyntaxException")
            hashMapOf()
        }
        return randomPort
    }

    /**
     * {"randomPortMina1":"50000","randomPortMina2":"51000"} is stored as
     * {"randomPortMina1":"50000"-"randomPortMina2":"51000"}, and getValue turns the hyphen back
     * into a comma.
     */
    fun setValue(arg: HashMap<String, String>) {
        val jsonString = mGson.toJson(arg)
        value = jsonString.replace(
            FeatureConfig.REGULAR, FeatureConfig.SUB_REGULAR)
    }

    /**
     * Called from FeatureConfig.clearFeatureConfig, after which getValue returns an empty map.
     */
    fun clear() {
        value = ""
    }

    const val TAG = "RandomPortFeature"
}
