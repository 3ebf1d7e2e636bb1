/*
 * Adds a crypto step to the plugin filter chain, switched on processor.brType. brType 0 encrypts
 * the plugin's temp output into its root path. brType 1 decrypts or copies the backup into a temp
 * folder for the plugin and deletes that folder at the end. pluginInit runs whatever brType is and
 * rewrites the root paths in the args' "config" bundle. The hooks share only cryptoKey and the
 * processor's root paths, and each hook recomputes its folders through
 * CryptoFileUtils.getTempPath. The restore temp folder is filled in pluginCreated and deleted in
 * pluginDataEnd, so the getTempPath arguments in those two hooks must stay identical.
 */
package pluginfilter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.oplus.backup.sdk.v2.host.PluginInfo
import app.crypto.BackupCrypto
import app.crypto.CryptoFileUtils
import app.filter.BaseFilter
import app.filter.FilterChain
import java.io.File
import plugin.process.AbsPluginProcessor
import app.backup.util2.TransferBackupDataManager
import app.log.FileUtils2
import app.log.Logger

/**
 * 功能描述 加密解密文件数据过滤器
 *
 */
class CryptoFileFilter(private val processor: AbsPluginProcessor) : BaseFilter() {

    companion object {
        const val TAG = "CryptoFileFilter"
    }

    /**
     * Read from processor.source once, at construction. Every crypto check, temp-path lookup and
     * key lookup in this filter depends on it.
     */
    private val cryptoKey = processor.source

    override fun pluginDataEnd(
        dispatcher: FilterChain.FilterDispatcher?,
        pluginInfo: PluginInfo,
        args: Bundle?,
        context: Context?
    ) {
        Logger.log(TAG, "pluginDataEnd ${pluginInfo.uniqueID}")
        // brType 1 is the decrypting side and brType 0 below is the encrypting side; for any other
        // value this hook only passes on to the base filter.
        if (processor.brType == 1) {
            // 还原时，删除临时加解密目录
            if (CryptoFileUtils.supportCryptoData(cryptoKey)) {
                // Unlike pluginCreated, this branch does not check shouldCryptoPlugin, so cleanup
                // is attempted for every plugin once crypto data is supported.
                val restorePath = pluginInfo.backupPath
                // 是否有加密标记
                val needDeCrypto = CryptoFileUtils.hasCryptoFlag(restorePath)
                // A crypto flag, or no crypto-restore support, means pluginCreated decrypted or
                // copied into a temp folder, which must go once the plugin has finished reading it.
                if (needDeCrypto || !CryptoFileUtils.supportCryptoRestore(args, processor.restoreRootPath)) {
                    // 删除临时文件夹
                    val restoreTempPath =
                        CryptoFileUtils.getTempPath(pluginInfo, restorePath, false, false, cryptoKey)
                    // The path comes from the same getTempPath arguments as in pluginCreated
                    // (backupPath, false, false, cryptoKey), so this deletes the folder decrypted
                    // or copied there. A null path means there is nothing to delete.
                    if (restoreTempPath != null) {
                        Logger.d(TAG, "clear restore temp path $restoreTempPath")
                        FileUtils2.deleteFileOrFolder(File(restoreTempPath))
                    }
                } else {
                    // Reached only when there is no crypto flag and crypto restore is supported,
                    // the case in which pluginInit may have redirected restore_root_path. The
                    // transfer folder is looked up with getPluginBackupPath(pluginInfo, false) and
                    // removed only if the path is non-empty.
                    if (CryptoFileUtils.supportCryptoRestore(args, processor.restoreRootPath)) {
                        // 删除临时目录
                        val tempPath =
                            TransferBackupDataManager.getPluginBackupPath(
                                pluginInfo,
                                false
                            )
                        if (!TextUtils.isEmpty(tempPath)) {
                            Logger.d(TAG, "supportMobileFolderCrypto clearTempPath $tempPath")
                            FileUtils2.deleteFileOrFolder(File(tempPath))
                        }
                    }
                }
            }
        }
        // The encrypting side acts only for plugins selected by shouldCryptoPlugin with the same
        // cryptoKey.
        if (processor.brType == 0) {
            if (CryptoFileUtils.supportCryptoData(cryptoKey)) {
                if (CryptoFileUtils.shouldCryptoPlugin(pluginInfo.uniqueID, cryptoKey)) {
                    val backupPluginPath = pluginInfo.backupPath
                    val srcRootPath = pluginInfo.rootPath
                    // This is the source folder for encryption, built from pluginInfo.backupPath
                    // with isWriteBackup true. It is deleted further down, so the deletion must
                    // stay after encryptFolder and saveCryptoFlag.
                    val backupTempPath = CryptoFileUtils.getTempPath(
                        pluginInfo,
                        backupPluginPath,
                        /* isWriteBackup = */ true,
                        /* isSecond = */ false,
                        /* cryptoKey = */ cryptoKey
                    )
                    // Encrypts from the backup temp path into the plugin root path with the backup
                    // key; the result is only logged, and the flag is written whatever it was.
                    val result = CryptoFileUtils.encryptFolder(
                        backupTempPath,
                        srcRootPath,
                        BackupCrypto.getKey(cryptoKey, true)
                    )
                    // 加密后，在备份目录中添加加密标记文件
                    val flag = CryptoFileUtils.saveCryptoFlag(backupPluginPath)
                    // The flag written into backupPluginPath is the marker that hasCryptoFlag
                    // reads from pluginInfo.backupPath on the decrypting side.
                    Logger.d(
                        TAG,
                        "plugin ${pluginInfo.uniqueID}, backupPath: $backupPluginPath, backupTempPath: $backupTempPath, result: $result, flag: $flag"
                    )
                    // 删除临时加密文件夹
                    if (backupTempPath != null) {
                        Logger.d(TAG, "clear backup temp path: $backupTempPath")
                        FileUtils2.deleteFileOrFolder(File(backupTempPath))
                    }
                }
            }
        }
        // The base filter is called only after encryption and temp cleanup have finished.
        super.pluginDataEnd(dispatcher, pluginInfo, args, context)
    }

    override fun pluginInit(
        dispatcher: FilterChain.FilterDispatcher?,
        pluginInfo: PluginInfo,
        args: Bundle?,
        context: Context?
    ) {
        // Here the base filter runs before the config paths change; the other two hooks call it
        // last.
        super.pluginInit(dispatcher, pluginInfo, args, context)
        val restoreRootPath = processor.restoreRootPath
        val backupRootPath = processor.backupRootPath
        // The two cases are exclusive. With crypto-restore support, only the restore root may move
        // to a transfer path. Without it, both roots move to crypto temp folders when crypto
        // applies to this plugin.
        if (CryptoFileUtils.supportCryptoRestore(args, restoreRootPath)) {
            // This is null when args is null or holds no "config" bundle, in which case the
            // putString below is skipped.
            val config = args?.getBundle("config")
            // 备份文件还原保存的临时路径
            val restoreTempPath =
                TransferBackupDataManager.getPluginBackupPath(pluginInfo, true)
            Logger.d(TAG, "supportMobileFolderCrypto restoreTempPath = $restoreTempPath")
            // 判断是否需要拷贝,不需要不执行
            if (TransferBackupDataManager.checkNeedTransfer(
                    pluginInfo,
                    restoreRootPath,
                    restoreTempPath
                )
            ) {
                // 替换插件的restoreRootPath
                config?.putString("restore_root_path", restoreTempPath)
                args?.putBundle("config", config)
            }
        } else {
            if (CryptoFileUtils.supportCryptoData(cryptoKey)) {
                // This does not depend on brType, so both roots are redirected on either side
                // whenever crypto restore is unsupported and the plugin is selected.
                if (CryptoFileUtils.shouldCryptoPlugin(pluginInfo.uniqueID, cryptoKey)) {
                    // 备份时插件使用的临时目录
                    val backupTempPath = CryptoFileUtils.getTempPath(
                        pluginInfo,
                        backupRootPath,
                        /* isWriteBackup = */ true,
                        /* isSecond = */ false,
                        /* cryptoKey = */ cryptoKey
                    )
                    // 还原时插件使用的临时目录
                    val restoreTempPath = CryptoFileUtils.getTempPath(
                        pluginInfo,
                        restoreRootPath,
                        /* isWriteBackup = */ false,
                        /* isSecond = */ true,
                        /* cryptoKey = */ cryptoKey
                    )
                    Logger.d(
                        TAG,
                        "backupTempPath = $backupTempPath, restoreTempPath = $restoreTempPath"
                    )
                    // Both paths go into the existing "config" bundle. If args or that bundle is
                    // null, neither write happens and the plugin keeps its original roots. The
                    // restore temp here uses isSecond true, unlike the false used in pluginCreated
                    // and pluginDataEnd.
                    args?.getBundle("config")?.putString("backup_root_path", backupTempPath)
                    args?.getBundle("config")?.putString("restore_root_path", restoreTempPath)
                }
            }
        }

    }

    override fun pluginCreated(
        dispatcher: FilterChain.FilterDispatcher?,
        pluginInfo: PluginInfo,
        args: Bundle?,
        context: Context?
    ) {
        // Only the decrypting side prepares data here. Plugins not selected by shouldCryptoPlugin
        // are left untouched.
        if (processor.brType == 1) {
            if (CryptoFileUtils.supportCryptoData(cryptoKey)) {
                if (CryptoFileUtils.shouldCryptoPlugin(pluginInfo.uniqueID, cryptoKey)) {

                    // 备份路径，或插件备份路径
                    val restorePluginPath = pluginInfo.backupPath
                    // 是否有加密标记
                    val needDeCrypto = CryptoFileUtils.hasCryptoFlag(restorePluginPath)
                    Logger.d(
                        TAG,
                        "${pluginInfo.uniqueID}, $restorePluginPath, $needDeCrypto"
                    )
                    // Flagged data is decrypted into the temp folder. Unflagged data is copied
                    // there only when crypto restore is unsupported. With support and no flag,
                    // nothing happens here and pluginInit's path handling applies instead.
                    if (needDeCrypto) {
                        // 备份文件需要解密，解密到临时文件夹
                        val restoreTempPath =
                            CryptoFileUtils.getTempPath(
                                pluginInfo,
                                restorePluginPath,
                                /* isWriteBackup = */ false,
                                /* isSecond = */ false,
                                /* cryptoKey = */ cryptoKey
                            )
                        var key = CryptoFileUtils.getEncryptKey(
                            context, pluginInfo.rootPath
                        )
                        var iv = CryptoFileUtils.getEncryptIv(
                            context, pluginInfo.rootPath
                        )
                        // Key and IV are replaced together. If either lookup on
                        // pluginInfo.rootPath returns null, both fall back to
                        // BackupCrypto.getKey(cryptoKey, false) and getReceiveIv(), so a looked-up
                        // key is never paired with a fallback IV or the reverse.
                        if (key == null || iv == null) {
                            key = BackupCrypto.getKey(cryptoKey, false)
                            iv = BackupCrypto.getReceiveIv()
                        }
                        // The decrypt result is only logged, so the chain continues to
                        // super.pluginCreated whether or not decryption succeeded.
                        val result = CryptoFileUtils.decryptFolder(
                            restorePluginPath,
                            restoreTempPath,
                            key,
                            iv
                        )
                        Logger.d(
                            TAG,
                            "pluginCreated: ${pluginInfo.uniqueID}, restore : $restorePluginPath, $restoreTempPath, $result"
                        )
                    } else if (!CryptoFileUtils.supportCryptoRestore(
                            args,
                            processor.restoreRootPath
                        )
                    ) {
                        // 不需要解密，将原备份文件拷贝到临时目录
                        val restoreTempPath =
                            CryptoFileUtils.getTempPath(
                                pluginInfo,
                                restorePluginPath,
                                /* isWriteBackup = */ false,
                                /* isSecond = */ false,
                                /* cryptoKey = */ cryptoKey
                            )
                        // The target comes from the same getTempPath arguments as the decrypt
                        // case, so pluginDataEnd deletes this copy in the same way.
                        FileUtils2.copyFolderWithNio(
                            restorePluginPath,
                            restoreTempPath
                        )
                        Logger.d(
                            TAG,
                            "plugin ${pluginInfo.uniqueID}, restorePath $restorePluginPath -> $restoreTempPath"
                        )
                    }
                }
            }
        }

        super.pluginCreated(dispatcher, pluginInfo, args, context)
    }
}
