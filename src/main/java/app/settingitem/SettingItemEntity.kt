/*
 * Describes a setting item as plain data: an id and description, version rules for where it
 * applies, and under each rule the setting items to read or write. Each level's copy() builds new
 * collections but fills them with the same child objects, so nested objects stay shared between
 * the original and the copy.
 */
package app.settingitem

/**
 * Setting item entity: an id, its description and the versions it is supported on.
 */
class SettingItemEntity(
    var settingId: Int = -1,
    var desc: String = "",
    var supportInfo: ArrayList<SupportVersion> = ArrayList()
) {

    /**
     * Fills a default-constructed entity field by field. supportInfo gets a new list that holds
     * the same SupportVersion objects, so editing a version through the copy also changes this
     * entity.
     */
    fun copy(): SettingItemEntity {
        val entity = SettingItemEntity()
        entity.settingId = settingId
        entity.desc = desc
        entity.supportInfo.addAll(supportInfo)
        return entity
    }

    override fun toString(): String {
        return "SettingItemEntity{id:$settingId, desc:$desc, supportInfo:$supportInfo"
    }

    /**
     * -1 is the default id and marks an unset entity; -1 gives false and 0 gives true.
     */
    fun isValid(): Boolean {
        return settingId > -1
    }

    /**
     * In isSupportedVersion, an empty list skips its check and the SDK bounds are inclusive. With
     * the defaults 0 and Int.MAX_VALUE, a device on SDK 30 passes unless minSdk or maxSdk is set
     * to exclude it.
     */
    class SupportVersion(
        var osVersions: ArrayList<String> = ArrayList(),
        var models: ArrayList<String> = ArrayList(),
        var releaseVersions: ArrayList<String> = ArrayList(),
        var minSdk: Int = 0, var maxSdk: Int = Int.MAX_VALUE,
        var minOplus: Int = 0, var maxOplus: Int = Int.MAX_VALUE,
        var settingItems: ArrayList<SettingItem> = ArrayList()
    ) {
        /**
         * The lists are new ArrayLists, but settingItems holds the same SettingItem objects as
         * this version.
         */
        fun copy(): SupportVersion {
            val version = SupportVersion()
            version.osVersions.addAll(osVersions)
            version.models.addAll(models)
            version.releaseVersions.addAll(releaseVersions)
            version.minSdk = minSdk
            version.maxSdk = maxSdk
            version.minOplus = minOplus
            version.maxOplus = maxOplus
            version.settingItems.addAll(settingItems)
            return version
        }

        override fun toString(): String {
            return "SupportVersion{os:$osVersions, model:$models, releaseVersions:$releaseVersions, minSdk:$minSdk, maxSdk:$maxSdk, minOplus:$minOplus, maxOplus:$maxOplus}"
        }

        /**
         * getSettingItemValue scans valueMap by outer key, then by inner MapItems. It returns
         * ResultItem("map", outer key, MapItem.name) for the first MapItem whose value equals the
         * read value as text. When that MapItem has a depKey, the matching dependentItems entry is
         * read as well and must equal depValue.
         */
        class SettingItem(
            var name: String? = null,
            var category: String? = null,
            var type: String? = null,
            var defaultValue: String? = null,
            var valueMap: MutableMap<String, MutableMap<String, MapItem>> = mutableMapOf(),
            var dependentItems: MutableMap<String, SettingItem> = mutableMapOf()
        ) {
            /**
             * putAll copies only top-level entries, so inner maps, MapItems and dependent items
             * stay shared.
             */
            fun copy(): SettingItem {
                val item = SettingItem()
                item.name = name
                item.category = category
                item.type = type
                item.defaultValue = defaultValue
                item.valueMap.putAll(valueMap)
                item.dependentItems.putAll(dependentItems)
                return item
            }

            /**
             * This item can be setting value or not.
             */
            fun isSettingsCategory(): Boolean = "System".equals(category, ignoreCase = true)
                || "Global".equals(category, ignoreCase = true)
                || "Secure".equals(category, ignoreCase = true)
                || "function".equals(category, ignoreCase = true)

            /**
             * This value type can use ISettings operation or not.
             */
            fun isSupportedType(): Boolean = type.equals("int", ignoreCase = true)
                || type.equals("string", ignoreCase = true)
                || type.equals("long", ignoreCase = true)
                || type.equals("float", ignoreCase = true)

            override fun toString(): String {
                return "SettingItem{name=$name, category=$category, type=$type, default=$defaultValue, valueMapTable=$valueMap, dependentItemMap=$dependentItems}"
            }

            /**
             * Maps a read setting value to the name stored for it.
             * [value]: the setting value to match.
             * [name]: the name returned when the value matches.
             * [depKey]/[depValue]: optional dependent item key and the value that item must have as well.
             */
            class MapItem(
                var name: String? = null,
                var value: String? = null,
                var depKey: String? = null,
                var depValue: String? = null
            ) {
                override fun toString(): String = "MapItem{name:$name, value:$value, depKey:$depKey, depValue:$depValue}"
            }
        }
    }
}
