/*
 * Chooses port numbers for two connection types. It takes them from the random-port feature values
 * when that feature is present and a 5G access point is in use, and otherwise uses fixed defaults.
 * VersionUtils decides which side's data is read: paired mode uses the Wi-Fi connector and the
 * feature entry from FeatureConfig, and local mode uses the local access point and the feature's
 * own value. Paired mode is checked first in both helpers.
 */
package app.backup.util2

import app.log.Logger
import com.oplus.melsaren.connect.WifiAp
import com.oplus.melsaren.connect.connector.WifiConnector
import com.oplus.melsaren.feature.FeatureConfig
import com.oplus.melsaren.feature.RandomPortFeature

object RandomPortUtils {
    /** Callers reach the object as RandomPortUtils.instance too (Java: a static field). */
    @JvmField
    val instance: RandomPortUtils = this


    fun getRandomPort(type: Int, useSecondRandomPort: Boolean): Int {
        // Type 1 and any unknown type default to 8939, and type 2 defaults to 8940, whenever no
        // random value is used. A stored value that is not a number makes toInt throw
        // NumberFormatException, which is not caught here.
        var defaultValue = 8939
        val isSupportRandomPort = FeatureConfig.hasFeature(RandomPortFeature)
        val isUse5GAP = is5GApEnabled()
        val randomP: HashMap<String, String> = getRandomPortValues()

        Logger.d("RandomPUtils", "getRandomP isSupportRandomP: " + isSupportRandomPort + " ," +
                "isUse5GAP: " + isUse5GAP + " ," + "isSecondTime: " + useSecondRandomPort + " ," +
                "randomP is empty " + randomP.isEmpty())

        // All three conditions must hold; for example, a non-5G connection keeps the defaults even
        // when random values exist.
        if (isSupportRandomPort && isUse5GAP && randomP.isNotEmpty()) {
            // A second attempt reads the keys ending in 2 instead of those ending in 1.
            if (!useSecondRandomPort) {
                when (type) {
                    1 -> {
                        randomP["randomPortMina1"]?.let {
                            defaultValue = it.toInt()
                        }
                    }
                    2 -> {
                        randomP["randomPortSocket1"]?.let {
                            // Type 2 falls back to 8940 when its key is missing, while type 1
                            // keeps 8939.
                            defaultValue = it.toInt()
                        } ?: run { defaultValue = 8940 }
                    }
                }
            } else {
                when (type) {
                    1 -> {
                        randomP["randomPortMina2"]?.let {
                            defaultValue = it.toInt()
                        }
                    }
                    2 -> {
                        randomP["randomPortSocket2"]?.let {
                            defaultValue = it.toInt()
                        } ?: run { defaultValue = 8940 }
                    }
                }
            }
        } else {
            if (type == 2) {
                defaultValue = 8940
            }
        }

        return defaultValue
    }

    fun getRandomPortValues(): HashMap<String, String> {
        var varResult: HashMap<String, String>? = null
        when {
            VersionUtils.isPairedMode() -> {
                val oplusMelsaRenFeature = RandomPortFeature
                val clazz = oplusMelsaRenFeature.javaClass.simpleName
                // Paired mode looks up the feature entry by the class's simple name and decodes
                // its value; a missing entry leaves the result null.
                val feature = FeatureConfig.getFeature(1, clazz)
                feature?.let {
                    varResult = oplusMelsaRenFeature.getValue(it.value)
                }
            }
            VersionUtils.isLocalMode() -> {
                varResult = RandomPortFeature.getValue()
            }
            else -> Logger.i("RandomPUtils", "getRandomPValue can not confirm old phone or new phone!")
        }
        // Callers get a non-null map, which is empty when no mode matched or no value was found.
        return varResult ?: HashMap()
    }

    fun is5GApEnabled(): Boolean {
        var isUse5GAP = false
        when {
            VersionUtils.isPairedMode() -> {
                isUse5GAP = WifiConnector.getInstance().isConnect5G
            }
            VersionUtils.isLocalMode() -> {
                isUse5GAP = WifiAp.getInstance().is5GApType
            }
            else -> Logger.i("RandomPUtils", "isUse5GAP can not confirm old phone or new phone!")
        }
        Logger.i("RandomPUtils", "isUse5GAP result: $isUse5GAP")
        return isUse5GAP
    }
}
