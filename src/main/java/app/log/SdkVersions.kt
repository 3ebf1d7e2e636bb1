package app.log

import android.os.Build

/**
 * Checks of the running Android version. Callers use both forms, `SdkVersions.isAtLeastR` and
 * `SdkVersions.isAtLeastR()`: the property's JVM getter is renamed so the two do not clash.
 */
object SdkVersions {

    private fun atLeast(version: Int) = Build.VERSION.SDK_INT >= version

    @get:JvmName("atLeastLollipop") val isAtLeastLollipop get() = atLeast(Build.VERSION_CODES.LOLLIPOP)
    @get:JvmName("atLeastMarshmallow") val isAtLeastMarshmallow get() = atLeast(Build.VERSION_CODES.M)
    @get:JvmName("atLeastNougat") val isAtLeastNougat get() = atLeast(Build.VERSION_CODES.N)
    @get:JvmName("atLeastNougatMr1") val isAtLeastNougatMr1 get() = atLeast(Build.VERSION_CODES.N_MR1)
    @get:JvmName("atLeastOreo") val isAtLeastOreo get() = atLeast(Build.VERSION_CODES.O)
    @get:JvmName("atLeastPie") val isAtLeastPie get() = atLeast(Build.VERSION_CODES.P)
    @get:JvmName("atLeastQ") val isAtLeastQ get() = atLeast(Build.VERSION_CODES.Q)
    @get:JvmName("atLeastR") val isAtLeastR get() = atLeast(Build.VERSION_CODES.R)
    @get:JvmName("atLeastS") val isAtLeastS get() = atLeast(Build.VERSION_CODES.S)
    @get:JvmName("atLeastTiramisu") val isAtLeastTiramisu get() = atLeast(Build.VERSION_CODES.TIRAMISU)
    @get:JvmName("atLeastUpsideDownCake") val isAtLeastUpsideDownCake get() = atLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)

    @JvmStatic fun isAtLeastLollipop() = isAtLeastLollipop
    @JvmStatic fun isAtLeastMarshmallow() = isAtLeastMarshmallow
    @JvmStatic fun isAtLeastNougat() = isAtLeastNougat
    @JvmStatic fun isAtLeastNougatMr1() = isAtLeastNougatMr1
    @JvmStatic fun isAtLeastOreo() = isAtLeastOreo
    @JvmStatic fun isAtLeastPie() = isAtLeastPie
    @JvmStatic fun isAtLeastQ() = isAtLeastQ
    @JvmStatic fun isAtLeastR() = isAtLeastR
    @JvmStatic fun isAtLeastS() = isAtLeastS
    @JvmStatic fun isAtLeastTiramisu() = isAtLeastTiramisu
    @JvmStatic fun isAtLeastUpsideDownCake() = isAtLeastUpsideDownCake

    /** The versions the app's multi-user and sensor features need (Android R and later). */
    @JvmStatic fun isSupported() = isAtLeastR

    @JvmStatic fun isSdkSupported() = isAtLeastR
}
