/*
 * Gives Gson the full generic HashMap<String, Long> type, which erasure would otherwise hide.
 */
package app.media

import com.google.gson.reflect.TypeToken

internal class MapTypeToken : TypeToken<HashMap<String, Long>>()
