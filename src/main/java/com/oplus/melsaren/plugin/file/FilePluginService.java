/*
 * Plugin service whose onLoad returns the first offered config whose unique ID equals PLUGIN_ID,
 * "560". The index is ignored, and a null array or no match returns null.
 */
package com.oplus.melsaren.plugin.file;

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.component.BRPluginService;

/**
 * 文件传输插件服务实现类
 */
public class FilePluginService extends BRPluginService {
    /**
     * 文件传输插件ID
     */
    public static final String PLUGIN_ID = String.valueOf(560);

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int index) {
        if (configs != null && configs.length > 0) {
            for (BRPluginConfig config : configs) {
                if (PLUGIN_ID.equals(config.getUniqueID())) {
                    return config;
                }
            }
        }
        return null;
    }
}
