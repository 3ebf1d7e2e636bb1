/*
 * Turns a received command array into a restore step: the constructor takes the plugin type from
 * the first element and builds an absolute, converted path from the optional second one. perform
 * then looks up the plugin with that type among the processor's plugins, applies it to the
 * processor's filter chain, records break-restore info where allowed and starts the plugin.
 * perform reads mPath, so a path rejected in the constructor reaches it as null. hasParentSegment
 * and isRestorable are the two guards on these steps.
 */
package app.restore2;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.compat.pathconvert.PathConvertCompat;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.foundation.utils.Version;

import app.filter.FilterChain;

import app.log.Logger;

import app.util.MelsaRenReceiveBreakRestoreUtils;

import melsaren.send.BaseSendProcessor;

import java.util.List;

/**
 * 作用：用于实现命令模式中的perform()方法。
 */
public class RestoreCommand implements ActionCommand {

    public String mPath;
    public String mType;
    public Context mContext;

    /**
     * commands must hold at least one element. For a second element with a ".." segment, mPath
     * stays null and only a warning is logged. Example: {"T", "/Backup/MelsaRen/a"} gives the data
     * root + "/Backup/MelsaRen/a", then convertPath. An empty second element gives just the
     * internal root.
     */
    public RestoreCommand(String[] commands,Context context) {
        mType = commands[0];
        mContext = context;
        if (commands.length>1 && hasParentSegment(commands[1])){
            Logger.warn("RestoreCommand", "RestoreCommand: invalid path for " + mType);
        } else if (commands.length>1){
            // Paths under /Backup/MelsaRen/ are rooted at the app's Android data directory, and
            // all other paths at the internal storage root.
            if (!TextUtils.isEmpty(commands[1]) && commands[1].startsWith("/Backup/MelsaRen/")){
                mPath = PathConstants.INSTANCE.getCurrentAppAndroidDataRootPathValue() + commands[1];
            }else{
                mPath = PathConstants.INSTANCE.getInternalRootPathValue() + commands[1];
            }
            mPath = PathConvertCompat.getInstance().convertPath(mPath);
        }
        Logger.debug("RestoreCommand", "RestoreCommand:"+ mType + ", " + mPath);
    }

    @Override
    public void perform(BaseSendProcessor processor) {
//        no restore 560
        if (String.valueOf(560).equals(mType)) {
            Logger.info("RestoreCommand", "action but skip File");
            return;
        }
        // 获取不同handle
        List<PluginInfo> pluginServiceInfos = processor.getPluginServiceInfos();
        Version pairedVersion = processor.getPairedVersion();
        Logger.debug("RestoreCommand", "action: mType = " + mType +",mPath = " + mPath + " pluginServiceInfos = " + pluginServiceInfos + " getPairedVersion:"+pairedVersion);

        PluginInfo plugin = null;
        // The first plugin whose unique ID equals mType wins; with no match plugin stays null and
        // is still handed to applyPlugin.
        for (PluginInfo item : pluginServiceInfos) {
            if (item.getUniqueID().equals(mType)) {
                plugin = item;
                break;
            }
        }
        Logger.debug("RestoreCommand","restoreInfo:"+plugin);
        //设置插件
        FilterChain filterChain = processor.getFilterChain();
        try {
            filterChain.applyPlugin(plugin, processor.getRestoreExtra());
        }catch (Exception e){
            Logger.warn("RestoreCommand","action exception :" + e.getMessage());
        }
//        保存恢复信息
        if (plugin != null) {
            processor.setCurrentPlugin(plugin);
            if(plugin.isParent() && isRestorable(plugin.getUniqueID())){
                MelsaRenReceiveBreakRestoreUtils.addRestorePluginType(mContext,plugin.getUniqueID(),mPath);
           }
            // The plugin's files are here: its restore starts (as startFilePlugins starts the file plugin).
            processor.startPlugin(plugin);
        }
    }

    /**
     * Splits on both '/' and '\\' and matches whole segments only: "a/../b" returns true, "a..b"
     * returns false, and null returns false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 插件类型800和850不记录恢复信息
     */
    public final boolean isRestorable(String uniqueID) {
        // The comparison is on exact strings, so "0800" still counts as restorable.
        return !String.valueOf(800).equals(uniqueID) &&
                !String.valueOf(850).equals(uniqueID);
    }
}
