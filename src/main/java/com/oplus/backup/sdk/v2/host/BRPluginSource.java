package com.oplus.backup.sdk.v2.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.common.utils.BRLog;
import com.oplus.backuprestore.compat.brplugin.BRPluginCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds the plugins: the services that answer the plugin actions ({@link BRPluginCompat}) and
 * declare a plugin in their meta-data ({@link BRPluginConfig} keys, plus "supportSourceFlag",
 * "serviceTimeout", "minSupportOsVersion", "maxSupportOsVersion", "upgradeID", "thirdSupport",
 * "dependOn"). What was found is kept until {@link #clearAllPluginInfo()}.
 */
public final class BRPluginSource {
    private static final String TAG = "BRPluginSource";
    private static final Object LOCK = new Object();
    private static List<PluginInfo> sPluginInfos;
    private static BRPluginConfig[] sConfigs;

    private BRPluginSource() {
    }

    /**
     * The plugins for a backup (type 0: those with a backup class) or a restore (type 1: those
     * with a restore class); other types get every plugin. Each call gets its own list of fresh
     * PluginInfo objects, which the caller may filter and fill in.
     */
    public static CopyOnWriteArrayList<PluginInfo> getPluginInfoList(Context context, int type, int source) {
        load(context);
        CopyOnWriteArrayList<PluginInfo> list = new CopyOnWriteArrayList<>();
        synchronized (LOCK) {
            for (int i = 0; i < sPluginInfos.size(); i++) {
                PluginInfo found = sPluginInfos.get(i);
                BRPluginConfig config = sConfigs[i];
                String className = type == 0 ? config.getBackupClassName()
                        : type == 1 ? config.getRestoreClassName() : found.getClassName();
                if (TextUtils.isEmpty(className)) {
                    continue;
                }
                PluginInfo info = copy(found);
                info.setClassName(className);
                list.add(info);
            }
        }
        BRLog.d(TAG, "getPluginInfoList type=" + type + ", source=" + source + ", size=" + list.size());
        return list;
    }

    /** The configs of every plugin service found. */
    public static BRPluginConfig[] getLocalBRPlugins(Context context) {
        load(context);
        synchronized (LOCK) {
            return sConfigs.clone();
        }
    }

    public static void clearAllPluginInfo() {
        synchronized (LOCK) {
            sPluginInfos = null;
            sConfigs = null;
            PluginInfoRelationMap.clear();
        }
    }

    private static void load(Context context) {
        synchronized (LOCK) {
            if (sPluginInfos != null) {
                return;
            }
            PackageManager pm = context.getPackageManager();
            LinkedHashMap<ComponentName, ServiceInfo> services = new LinkedHashMap<>();
            for (Intent intent : BRPluginCompat.getInstance().getPluginIntentsCompat(null)) {
                List<ResolveInfo> found = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
                if (found == null) {
                    continue;
                }
                for (ResolveInfo ri : found) {
                    ServiceInfo si = ri.serviceInfo;
                    if (si != null) {
                        services.put(new ComponentName(si.packageName, si.name), si);
                    }
                }
            }
            List<PluginInfo> infos = new ArrayList<>();
            List<BRPluginConfig> configs = new ArrayList<>();
            for (ServiceInfo si : services.values()) {
                Bundle meta = si.metaData;
                if (meta == null || BRPluginConfig.metaString(meta, BRPluginConfig.UNIQUE_ID) == null) {
                    BRLog.w(TAG, "service without plugin meta-data: " + si.name);
                    continue;
                }
                BRPluginConfig config = BRPluginConfig.fromMetaData(meta, si.packageName);
                PluginInfo info = new PluginInfo();
                info.setUniqueID(config.getUniqueID());
                info.setParentID(config.getParentID());
                info.setVersion(config.getVersion());
                info.setPackageName(si.packageName);
                info.setClassName(si.name);
                info.setMetaData(meta);
                info.setIntent(new Intent().setComponent(new ComponentName(si.packageName, si.name)));
                info.setSupportSourceFlag(intMeta(meta, "supportSourceFlag", -1));
                info.setServiceTimeout(intMeta(meta, "serviceTimeout", -1));
                info.setMinSupportOsVersion(intMeta(meta, "minSupportOsVersion", 0));
                info.setMaxSupportOsVersion(intMeta(meta, "maxSupportOsVersion", Integer.MAX_VALUE));
                info.setUpgradeID(intMeta(meta, "upgradeID", 0));
                info.setThirdSupport(Boolean.parseBoolean(BRPluginConfig.metaString(meta, "thirdSupport")));
                String dependOn = BRPluginConfig.metaString(meta, "dependOn");
                if (!TextUtils.isEmpty(dependOn)) {
                    for (String id : dependOn.split(",")) {
                        PluginInfoRelationMap.addRelation(info.getUniqueID(), id.trim());
                    }
                }
                infos.add(info);
                configs.add(config);
                BRLog.d(TAG, "found plugin " + config);
            }
            sPluginInfos = infos;
            sConfigs = configs.toArray(new BRPluginConfig[0]);
        }
    }

    private static int intMeta(Bundle meta, String key, int defaultValue) {
        String value = BRPluginConfig.metaString(meta, key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    private static PluginInfo copy(PluginInfo src) {
        PluginInfo info = new PluginInfo();
        info.setUniqueID(src.getUniqueID());
        info.setParentID(src.getParentID());
        info.setVersion(src.getVersion());
        info.setPackageName(src.getPackageName());
        info.setClassName(src.getClassName());
        info.setMetaData(src.getMetaData());
        info.setIntent(src.getIntent());
        info.setSupportSourceFlag(src.getSupportSourceFlag());
        info.setServiceTimeout(src.getServiceTimeout());
        info.setMinSupportOsVersion(src.getMinSupportOsVersion());
        info.setMaxSupportOsVersion(src.getMaxSupportOsVersion());
        info.setUpgradeID(src.getUpgradeID());
        info.setThirdSupport(src.isThirdSupport());
        return info;
    }
}
