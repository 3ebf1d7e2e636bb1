/*
 * Creates SharedPreferences-backed delegates for use with by. Reads query the preferences on each
 * access. Writes go through the core-ktx edit block, which applies asynchronously by default. A
 * null key falls back to the property's name, so var flag by prefs.booleanPreference(null, false)
 * stores under "flag".
 */
package app.extensions

import android.content.SharedPreferences
import androidx.core.content.edit
import app.delegate.PropertyDelegate
import kotlin.reflect.KProperty

fun SharedPreferences.booleanPreference(
    key: String?,
    defValue: Boolean
): PropertyDelegate<Any, Boolean> {
    return object : PropertyDelegate<Any, Boolean> {

        /**
         * thisRef is ignored, so every owner using the same key shares one stored value.
         */
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
            edit {
                putBoolean(key ?: property.name, value)
            }
        }

        override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
            return getBoolean(key ?: property.name, defValue)
        }
    }
}

fun SharedPreferences.stringPreference(
    key: String?,
    defValue: String
): PropertyDelegate<Any, String> {
    return object : PropertyDelegate<Any, String> {

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
            edit {
                putString(key ?: property.name, value)
            }
        }

        override fun getValue(thisRef: Any, property: KProperty<*>): String {
            // defValue is non-null, so getString returns it for an absent key. The !! relies on
            // that.
            return getString(key ?: property.name, defValue)!!
        }
    }
}
