/*
 * Turns an XML configuration string into setting-item entities keyed by their integer id, and
 * separately reads the config's version number. parseConfig walks pull-parser events once, and a
 * few local cursors track the current entity, support-version block, setting item, dependent item
 * and value-map table name. Child objects are built while their start tags are read, then attached
 * to their parents when their end tags arrive, so the XML nesting decides where each piece lands.
 * Any exception during the walk throws away everything parsed so far and yields an empty map.
 * Version-gate and brand elements are written straight into the SettingItemsRestoreManager
 * singleton while parsing, not into the returned map.
 */
package app.settingitem

import android.text.TextUtils
import app.log.Logger
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader

/**
 * Holds no state between calls, so each parse starts from fresh local cursors; the only lasting
 * effects outside the return value are the writes to SettingItemsRestoreManager.
 */
class SettingItemConfigParser {

    /**
     * 解析指定的字符串成为SettingItemEntity.
     */
    fun parseConfig(configStr: String?): Map<Int, SettingItemEntity> {
        // LinkedHashMap keeps entities in the order their closing tags appear in the document.
        val resultMap: MutableMap<Int, SettingItemEntity> = LinkedHashMap()
        // Null or empty input returns an immutable empty map, and the parser is never created.
        if (TextUtils.isEmpty(configStr)) {
            Logger.w(TAG, "parserConfig, empty string")
            return emptyMap()
        }
        // Declared outside both try blocks so that the catch handlers can log the id of the entity
        // being parsed when a failure happens.
        var mSettingItemEntity: SettingItemEntity? = null
        val parser: XmlPullParser
        try {
            // A failure to create the parser or attach the input is logged and ends the call with
            // an empty map.
            parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(StringReader(configStr))
        } catch (e: Exception) {
            Logger.w(
                TAG,
                "parser config exception. entity:\$" + mSettingItemEntity?.settingId + " e:" + e
            )
            return emptyMap()
        }
        try {
            // Each cursor below holds only the most recently opened element of its kind, so the
            // parser does not check nesting itself and relies on start and end tags pairing up in
            // the usual way.
            var event = parser.eventType
            var settingItem: SettingItemEntity.SupportVersion.SettingItem? = null
            var dependentItem: SettingItemEntity.SupportVersion.SettingItem? = null
            var supportVersions: SettingItemEntity.SupportVersion? = null
            var mapTableName: String? = null
            var nodeName: String?
            while (event != XmlPullParser.END_DOCUMENT) {
                // The name is null for text and document events, so those events fall through both
                // branches and only advance the parser.
                nodeName = parser.name
                if (event == XmlPullParser.START_TAG) {
                    if (nodeName != null) {
                        when (nodeName) {
                            "dependentSettingItem", "settingItem" -> {
                                // The same builder serves both tags, and a non-null dependentItem
                                // takes priority over settingItem for later value-map and map-item
                                // elements until its end tag clears it.
                                val tempItem = SettingItemEntity.SupportVersion.SettingItem()
                                if (nodeName == "settingItem") {
                                    settingItem = tempItem
                                } else {
                                    dependentItem = tempItem
                                }
                                val count = parser.attributeCount
                                for (i in 0 until count) {
                                    val attrName = parser.getAttributeName(i)
                                    val attrValue = parser.getAttributeValue(i)
                                    when (attrName) {
                                        "name" -> tempItem.name = attrValue
                                        "valueType" -> {
                                            tempItem.type = attrValue
                                            // require throws IllegalArgumentException, which the
                                            // outer catch turns into an empty result, so one bad
                                            // valueType discards every entity in the document.
                                            require(tempItem.isSupportedType()) { "invalid value type! $attrValue" }
                                        }

                                        "defaultValue" -> tempItem.defaultValue = attrValue
                                        "category" -> {
                                            tempItem.category = attrValue
                                            // As with valueType, an unknown category aborts the
                                            // whole parse rather than only this item.
                                            require(tempItem.isSettingsCategory()) { "invalid category! $attrValue" }
                                        }
                                    }
                                }
                            }

                            "settingItemEntity", "functionItemEntity" -> {
                                // A new entity replaces any unfinished one. A non-numeric id
                                // throws NumberFormatException here, which also aborts the whole
                                // parse.
                                mSettingItemEntity = SettingItemEntity()
                                val count = parser.attributeCount
                                for (i in 0 until count) {
                                    val attrName = parser.getAttributeName(i)
                                    val attrValue = parser.getAttributeValue(i)
                                    if (attrName == "id") {
                                        mSettingItemEntity!!.settingId = attrValue.toInt()
                                    } else if (attrName == "desc") {
                                        mSettingItemEntity!!.desc = attrValue
                                    }
                                }
                            }

                            "supportVersions" -> {
                                // Each support-version block starts empty and is attached to the
                                // entity only at its own end tag. List attributes are split on
                                // semicolons, so osVersions="13;14" adds "13" and "14".
                                supportVersions = SettingItemEntity.SupportVersion()
                                val count = parser.attributeCount
                                for (i in 0 until count) {
                                    val attrName = parser.getAttributeName(i)
                                    val attrValue = parser.getAttributeValue(i)
                                    when (attrName) {
                                        "osVersions" -> supportVersions.osVersions.addAll(
                                            attrValue.split(";")
                                        )

                                        "minSdkVersion" -> supportVersions.minSdk =
                                            attrValue.toInt()

                                        "maxSdkVersion" -> supportVersions.maxSdk =
                                            attrValue.toInt()

                                        "androidReleaseVersions" -> supportVersions.releaseVersions.addAll(
                                            attrValue.split(";")
                                        )

                                        "phoneModels" -> supportVersions.models.addAll(
                                            attrValue.split(";")
                                        )

                                        "minOplusVersion" -> supportVersions.minOplus =
                                            attrValue.toInt()

                                        "maxOplusVersion" -> supportVersions.maxOplus =
                                            attrValue.toInt()
                                    }
                                }
                            }

                            "valueMapTable" -> {
                                val count = parser.attributeCount
                                // The table name is remembered for the mapItem elements that
                                // follow. It is never reset at an end tag, so later mapItems
                                // without a new valueMapTable go into the last named table.
                                val currentItem = dependentItem ?: settingItem
                                if (currentItem != null) {
                                    for (i in 0 until count) {
                                        val attrName = parser.getAttributeName(i)
                                        val attrValue = parser.getAttributeValue(i)
                                        if (attrName == "tableName") {
                                            if (TextUtils.isEmpty(attrValue)) {
                                                // The exception ends the whole parse.
                                                throw IllegalArgumentException("table name can not be empty! ${currentItem.name}")
                                            }
                                            mapTableName = attrValue
                                        }
                                    }
                                } else {
                                    // The previous mapTableName stays in place when a table is
                                    // skipped this way.
                                    Logger.w(TAG, "Can't parser value map when the setting item is null!")
                                }
                            }

                            "mapItem" -> {
                                val count = parser.attributeCount
                                val currentItem =
                                    if (dependentItem != null) dependentItem else settingItem
                                if (currentItem != null) {
                                    // A fresh MapItem is built from its attributes and then
                                    // checked in three steps: a dependent key needs a dependent
                                    // value, name and value are both required, and a table name
                                    // must already be known.
                                    val mapItem = SettingItemEntity.SupportVersion.SettingItem.MapItem()
                                    for (i in 0 until count) {
                                        val attrName = parser.getAttributeName(i)
                                        val attrValue = parser.getAttributeValue(i)
                                        if ("dependentSettingItem" == attrName) {
                                            mapItem.depKey = attrValue
                                        } else if ("dependentValue" == attrName) {
                                            mapItem.depValue = attrValue
                                        } else if ("mapName" == attrName) {
                                            // The lookup is scoped to the current table, so the
                                            // same mapName under two different tables is not
                                            // reported.
                                            val tableMaps = currentItem.valueMap[mapTableName]
                                            // Different value table can own the same xml map name, so we must find the table name first.
                                            if (tableMaps != null && tableMaps[attrValue] != null) {
                                                // A duplicate name is only logged. The put further
                                                // down replaces the earlier entry, so with two
                                                // mapName="on" items in one table the later one
                                                // wins.
                                                Logger.w(
                                                    TAG,
                                                    "map name exist, pls check! value=$attrValue" +
                                                            ", settingItem=" + currentItem.name
                                                )
                                            }
                                            mapItem.name = attrValue
                                        } else if ("mapValue" == attrName) {
                                            mapItem.value = attrValue
                                        }
                                    }
                                    if (!TextUtils.isEmpty(mapItem.depKey) && TextUtils.isEmpty(
                                            mapItem.depValue
                                        )
                                    ) {
                                        throw IllegalArgumentException(
                                            "dependent value must init when dependent key not null! " + mSettingItemEntity?.settingId
                                        )
                                    }
                                    if (TextUtils.isEmpty(mapItem.name) || TextUtils.isEmpty(mapItem.value)) {
                                        throw IllegalArgumentException(
                                            "parser " + nodeName + ", " + "name or value is null!" + " "
                                                    + mSettingItemEntity?.settingId
                                        )
                                    }
                                    // Copied into a local so that the same value is checked for
                                    // emptiness and then used as the key.
                                    val tableName = mapTableName
                                    if (TextUtils.isEmpty(tableName)) {
                                        throw IllegalArgumentException(
                                            "parser " + nodeName + ", " + "map table name can not be empty when config mapItem! " + mSettingItemEntity?.settingId
                                        )
                                    }
                                    // Get-or-create for the per-table map, for example
                                    // valueMap["switchTable"]["on"] = mapItem. The write back
                                    // stores a newly created inner map and is harmless for an
                                    // existing one.
                                    var map = currentItem.valueMap[tableName]
                                    if (map == null) {
                                        map = HashMap()
                                    }
                                    map[mapItem.name!!] = mapItem
                                    currentItem.valueMap[tableName!!] = map
                                } else {
                                    // A mapItem outside any setting item aborts the whole parse,
                                    // whereas a valueMapTable in the same position is only logged.
                                    throw IllegalArgumentException(
                                        "setting item is null when parser " + nodeName + "! " + mSettingItemEntity?.settingId
                                    )
                                }
                            }

                            "enableOSVersion" -> {
                                // These bounds go straight into the singleton as they are read, so
                                // they stay set even if a later error makes this call return an
                                // empty map. Non-numeric values are logged and skipped, leaving
                                // the previous value in place.
                                val count = parser.attributeCount
                                for (i in 0 until count) {
                                    val attrName = parser.getAttributeName(i)
                                    val attrValue = parser.getAttributeValue(i)
                                    if ("min" == attrName) {
                                        try {
                                            SettingItemsRestoreManager.getInstance().minOsVersion =
                                                attrValue.toInt()
                                        } catch (e: NumberFormatException) {
                                            Logger.w(
                                                TAG, "parser os min version exception." +
                                                        " value:$attrValue"
                                            )
                                        }
                                    } else if ("max" == attrName) {
                                        try {
                                            SettingItemsRestoreManager.getInstance().maxOsVersion =
                                                attrValue.toInt()
                                        } catch (e: NumberFormatException) {
                                            Logger.w(
                                                TAG, "parser os max version exception." +
                                                        " value:$attrValue"
                                            )
                                        }
                                    }
                                }
                            }

                            "enableSdkVersion" -> {
                                // Same pattern as enableOSVersion, but for the SDK bounds on the
                                // same singleton.
                                val count = parser.attributeCount
                                for (i in 0 until count) {
                                    val attrName = parser.getAttributeName(i)
                                    val attrValue = parser.getAttributeValue(i)
                                    if ("min" == attrName) {
                                        try {
                                            SettingItemsRestoreManager.getInstance().minSdkVersion =
                                                attrValue.toInt()
                                        } catch (e: NumberFormatException) {
                                            Logger.w(
                                                TAG, "parser min sdk version exception." +
                                                        " value:$attrValue"
                                            )
                                        }
                                    } else if ("max" == attrName) {
                                        try {
                                            SettingItemsRestoreManager.getInstance().maxSdkVersion =
                                                attrValue.toInt()
                                        } catch (e: NumberFormatException) {
                                            Logger.w(
                                                TAG, "parser min sdk version exception." +
                                                        " value:$attrValue"
                                            )
                                        }
                                    }
                                }
                            }

                            "brandItem" -> {
                                // Every brandItem name is passed to addBrand as it is read, with
                                // the same lasting effect as the version bounds above.
                                val count = parser.attributeCount
                                for (i in 0 until count) {
                                    val attrName = parser.getAttributeName(i)
                                    val attrValue = parser.getAttributeValue(i)
                                    if ("name" == attrName) {
                                        SettingItemsRestoreManager.getInstance().addBrand(
                                            attrValue
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (nodeName != null) {
                        when (nodeName) {
                            "settingItemEntity", "functionItemEntity" -> {
                                // A closing tag with no open entity, for example after an earlier
                                // close already cleared it, is logged and ignored.
                                if (mSettingItemEntity == null) {
                                    Logger.w(
                                        TAG, "end $nodeName" + ", " +
                                                "settingItemEntity is null!" + " " +
                                                mSettingItemEntity?.settingId
                                    )
                                } else if (mSettingItemEntity!!.isValid()) {
                                    // Entities that fail isValid are dropped without a log. A
                                    // repeated id throws, and the outer catch then discards the
                                    // whole map, not just the duplicate.
                                    require(resultMap[mSettingItemEntity!!.settingId] == null) { "unique id is duplicate, pls check it! id:" + mSettingItemEntity!!.settingId }
                                    resultMap[mSettingItemEntity!!.settingId] = mSettingItemEntity!!.copy()
                                }
                                // Cleared so that stray child end tags after this point log
                                // warnings instead of attaching to a finished entity.
                                mSettingItemEntity = null
                            }

                            "supportVersions" -> {
                                if (mSettingItemEntity == null) {
                                    Logger.w(
                                        TAG, "end $nodeName" + ". " +
                                                "settingItemEntity is null!" + " " +
                                                mSettingItemEntity?.settingId
                                    )
                                } else if (supportVersions == null) {
                                    Logger.w(
                                        TAG,
                                        "end $nodeName" + ". " + "supportVersions" + " is null!" + " " + mSettingItemEntity!!.settingId
                                    )
                                } else {
                                    // Setting items have already been added to supportVersions at
                                    // their own end tags, so the copy taken here includes them.
                                    mSettingItemEntity!!.supportInfo.add(supportVersions.copy())
                                }
                                supportVersions = null
                            }

                            "settingItem" -> {
                                if (settingItem == null) {
                                    Logger.w(TAG, "end $nodeName" + " " + "settingItem is null")
                                } else {
                                    // A settingItem is attached only to an open supportVersions
                                    // block, so one placed outside such a block is logged and
                                    // lost.
                                    if (supportVersions == null || supportVersions.settingItems == null) {
                                        Logger.w(
                                            TAG, "end " + nodeName + " " +
                                                    "supportVersions is null!" + " " + mSettingItemEntity?.settingId
                                        )
                                    } else {
                                        supportVersions.settingItems.add(settingItem)
                                    }
                                    // Clearing it lets valueMapTable and mapItem warn or throw,
                                    // rather than silently attach to a closed item.
                                    settingItem = null
                                }
                            }

                            "dependentSettingItem" -> {
                                // A dependent item closes inside its parent setting item, so
                                // settingItem must still be open here.
                                if (settingItem == null) {
                                    Logger.w(
                                        TAG, "end " + nodeName + " " +
                                                "settingItem is null!" + " " + mSettingItemEntity?.settingId
                                    )
                                } else if (dependentItem == null) {
                                    Logger.w(
                                        TAG, "end " + nodeName + " " +
                                                "dependentSettingItem is null!" + " " + mSettingItemEntity?.settingId
                                    )
                                } else {
                                    // Keyed by the dependent item's name. If no name attribute was
                                    // given, !! throws NullPointerException, and the outer catch
                                    // then returns an empty map.
                                    settingItem.dependentItems[dependentItem.name!!] =
                                        dependentItem.copy()
                                }
                                dependentItem = null
                            }

                            else -> {}
                        }
                    }
                }
                // next() moves to the following event. The loop ends at END_DOCUMENT, and
                // malformed XML makes next() throw into the catch below.
                event = parser.next()
            }
        } catch (e: Exception) {
            Logger.w(
                TAG,
                "parser config exception. entity:\$" + mSettingItemEntity?.settingId + " e:" + e
            )
            // Returns an empty map, not the partly filled resultMap, so callers see either every
            // valid entity or none.
            return emptyMap()
        }
        return resultMap
    }

    /**
     * Returns the integer text of the first version element met in document order, so
     * "<config><version>12</version></config>" gives 12. Null or empty input, any parser error,
     * non-numeric text or a missing version element all give -1.
     */
    fun parseConfigVersion(configStr: String?): Int {
        if (TextUtils.isEmpty(configStr)) {
            Logger.w(TAG, "parserConfigVersion, empty string")
            return -1
        }
        val parser: XmlPullParser
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(StringReader(configStr))

            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                val nodeName: String? = parser.name
                // The non-short-circuit `and` evaluates both sides, which is harmless here because
                // both comparisons are plain equality checks.
                if ((event == XmlPullParser.START_TAG) and ("version" == nodeName)) {
                    // nextText reads the element's text and throws if the element contains child
                    // tags. Surrounding whitespace makes toInt throw, and in both cases the catch
                    // returns -1.
                    val versionStr = parser.nextText()
                    return versionStr.toInt()
                }
                event = parser.next()
            }
        } catch (e: Exception) {
            Logger.w(TAG, "parserConfigVersion, exception: $e")
            return -1
        }
        // Reached only when the whole document parsed without a version element.
        Logger.w(TAG, "parserConfigVersion, can not found version code info!")
        return -1
    }

    companion object {
        /**
         * Log tag shared by every warning in both parse methods.
         */
        private const val TAG = "SettingItemConfigParser"
    }
}
