/*
 * Receives restore-side callbacks from a FilterChain and turns the ones the new-phone screen cares
 * about into StateFlow values launched on the supplied scope. Plugin lifecycle, bundle,
 * command-sent and pending-file callbacks go unchanged to a BaseFilter. Connection, MTP and
 * message callbacks first pass to the next dispatcher, then are handled here. Command messages
 * carry their data as strings in args, often JSON in args[0], and are parsed into the shared
 * SharedSelectedData. Some commands only store fields, and others emit a (command, payload) pair
 * on selectedDataFlow, so collectors see stored fields only once a later emitting command arrives.
 */
package com.oplus.melsaren.activity.newphone.viewmodel

import android.content.Context
import android.os.Bundle
import app.crypto.BackupCrypto
import app.extensions.getInvalidInt
import app.extensions.isValidId
import app.filter.AbstractSender
import app.filter.BaseFilter
import app.filter.Filter
import app.filter.FilterChain
import app.log.Logger
import app.settingitem.SettingItemsRestoreManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.melsaren.msg.CommandMessage
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Implements CoroutineScope by delegating to viewModelScope, so every launch here runs in, and is
 * cancelled with, the caller's scope.
 */
class PrepareRestoreDataFilter(val viewModelScope: CoroutineScope) :
    Filter,
    CoroutineScope by viewModelScope {
    /**
     * Receives every callback this class does not handle itself, with the same arguments in the
     * same order.
     */
    private val delegate = BaseFilter()
    /**
     * Latest connection state seen, starting from the getInvalidInt() value until the first
     * onConnectionStateChanged.
     */
    val connectionStateFlow = MutableStateFlow(getInvalidInt())
    /**
     * Latest MTP pair in the order (b2, b3) of onMtpConnectionChanged, with both halves starting
     * at the getInvalidInt() value.
     */
    val mtpConnectionFlow = MutableStateFlow(getInvalidInt() to getInvalidInt())

    /**
     * Pairs of (command id, payload). Because this is a StateFlow, emitting a pair equal to the
     * current one does not reach collectors again; for example, a second INIT_COUNT_MAP emits the
     * same selectedData object and is conflated.
     */
    val selectedDataFlow = MutableStateFlow<Pair<Int, Any?>>(getInvalidInt() to null)
    /**
     * Filled piece by piece by the handlers in onMessageReceived and kept for the filter's
     * lifetime, so values from earlier messages persist until overwritten.
     */
    val selectedData = SharedSelectedData()
    /**
     * While true, INIT_COUNT_MAP messages are dropped without storing counts or emitting anything.
     */
    var hasIncompatibleWarning = false

    /** Set once the rollback dialog for an old paired transfer version has been decided on. */
    var rollbackChecked = false

    /** Set once the "old phone does not support this transfer" page has been shown. */
    var reminded = false
    override fun onPluginPrepared(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?
    ) {
        delegate.onPluginPrepared(b1, b2, b3)
    }

    override fun onPluginLoaded(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginLoaded(b1, b2, b3, b4)
    }

    override fun onDispatcherReady(b1: FilterChain.FilterDispatcher?, b2: Context?) {
        delegate.onDispatcherReady(b1, b2)
    }

    override fun onPluginStarted(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginStarted(b1, b2, b3, b4)
    }

    override fun onPluginStopped(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginStopped(b1, b2, b3, b4)
    }

    override fun onCommandSent(
        b1: FilterChain.FilterDispatcher?,
        b2: CommandMessage?,
        b3: Context?
    ) {
        delegate.onCommandSent(b1, b2, b3)
    }

    override fun onPluginResumed(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginResumed(b1, b2, b3, b4)
    }

    override fun onPluginPaused(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginPaused(b1, b2, b3, b4)
    }

    override fun onPluginStateChanged(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginStateChanged(b1, b2, b3, b4)
    }

    override fun onCommandReceived(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: CommandMessage?,
        b4: Context?
    ) {
        delegate.onCommandReceived(b1, b2, b3, b4)
    }

    override fun onBundleReceived(
        b1: FilterChain.FilterDispatcher?,
        b2: Bundle?,
        b3: Context?
    ) {
        delegate.onBundleReceived(b1, b2, b3)
    }

    override fun onPluginDestroyed(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginDestroyed(b1, b2, b3, b4)
    }

    override fun onPluginAttached(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginAttached(b1, b2, b3, b4)
    }

    override fun onPluginDetached(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginDetached(b1, b2, b3, b4)
    }

    override fun onBundleSent(
        b1: FilterChain.FilterDispatcher?,
        b2: Bundle?,
        b3: Context?
    ) {
        delegate.onBundleSent(b1, b2, b3)
    }

    override fun onBundleUpdated(
        b1: FilterChain.FilterDispatcher?,
        b2: Bundle?,
        b3: Context?
    ) {
        delegate.onBundleUpdated(b1, b2, b3)
    }

    override fun onPluginCompleted(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?
    ) {
        delegate.onPluginCompleted(b1, b2, b3, b4)
    }

    override fun onPluginError(
        b1: FilterChain.FilterDispatcher?,
        b2: PluginInfo?,
        b3: Bundle?,
        b4: Context?,
        b5: Throwable?
    ) {
        delegate.onPluginError(b1, b2, b3, b4, b5)
    }

    override fun onPendingFiles(
        b1: FilterChain.FilterDispatcher?,
        b2: HashMap<String, Filter.PendingFiles>?,
        b3: Context?
    ) {
        delegate.onPendingFiles(b1, b2, b3)
    }

    /**
     * A constant filter name, distinct from TAG, which is used only for logging.
     */
    override fun getFilterName(): String {
        return "MelsaRenPrepareRestoreFilter"
    }

    override fun onMtpConnectionChanged(
        b1: FilterChain.FilterDispatcher?,
        b2: Int,
        b3: Int,
        b4: Context?
    ) {
        // Passes the event on down the chain before publishing it, so later filters see it whether
        // or not this scope is still active.
        b1?.onMtpConnectionChanged(b2, b3, b4)
        // Launched rather than set directly, so a cancelled scope publishes nothing and the value
        // is applied asynchronously to this callback.
        viewModelScope.launch {
            mtpConnectionFlow.emit(b2 to b3)
        }
    }

    /**
     * Not read or written anywhere in this class.
     */
    var restoreReady = false

    override fun onConnectionStateChanged(
        b1: FilterChain.FilterDispatcher?,
        b2: Int,
        b3: Map<String, Any>?,
        b4: Context?
    ) {
        Logger.i(TAG, "connectionStateChanged state:$b2")
        // Forwarded before emitting, just as in onMtpConnectionChanged.
        b1?.onConnectionStateChanged(b2, b3, b4)
        viewModelScope.launch {
            connectionStateFlow.emit(b2)
        }
    }

    override fun onMessageReceived(
        b1: FilterChain.FilterDispatcher?,
        b2: AbstractSender?,
        b3: Context?
    ) {
        // Every message is forwarded first, and anything that is not a CommandMessage stops here.
        // Commands not listed below are only forwarded.
        b1?.onMessageReceived(b2, b3)
        val message = b2 as? CommandMessage ?: return
        when (message.command) {
            CommandMessage.APP_SELECT_PACKAGE -> {
                // apply makes the args list the receiver, so get(0) and size below refer to
                // message.args.
                message.args.takeIf { !it.isNullOrEmpty() }?.apply {
                    Logger.d(TAG, "messageReceived, CommandMessage.APP_SELECT_PACKAGE")
                    val receivedPackages: ArrayList<String> =
                        Gson().fromJson(get(0), SelectedPackageListTypeToken().type)
                    // Entries containing '/' or the platform separator are dropped. For example,
                    // ["com.a", "x/../b"] keeps only ["com.a"].
                    val selectedPackage: ArrayList<String> =
                        receivedPackages.filterTo(ArrayList()) { isSingleFileName(it) }
                    selectedData.selectedPackages = selectedPackage
                    val backupPath =
                        PathConstants.getInternalMelsaRenAppPathValue() + File.separator
                    // Built from the filtered list, so paths line up index by index with
                    // selectedPackages. For example, "com.a" becomes "<app path>/com.a.apk".
                    selectedData.selectedFilePaths = selectedPackage.mapTo(ArrayList()) { "$backupPath$it.apk" }
                    emitSelectedData(message.command to selectedPackage)
                }
            }

            CommandMessage.INIT_COUNT_MAP -> {
                Logger.i(TAG, "messageReceived, CommandMessage.INIT_COUNT_MAP hasIncompatibleWarning:${hasIncompatibleWarning}")
                if (hasIncompatibleWarning) {
                    return
                }
                message.args.takeIf { !it.isNullOrEmpty() }?.apply {
                    Logger.d(TAG, "messageReceived, CommandMessage.INIT_COUNT_MAP,  array = $this")
                    // An empty or null args[0] leaves the previous count map in place.
                    if (!get(0).isNullOrEmpty()) {
                        selectedData.selectedCountMap =
                            Gson().fromJson(get(0), IntegerMapTypeToken().type)
                    }
                    // The third argument is optional. String.toBoolean gives true only for "true"
                    // in any letter case, and any other text gives false.
                    if (size > 2 && !get(2).isNullOrEmpty()) {
                        selectedData.isBreakResume = get(2).toBoolean()
                    }
                }
                // Emitted even when args is null or empty, so collectors still get the current
                // selectedData.
                emitSelectedData(message.command to selectedData)
            }

            CommandMessage.INIT_BACKUP_SIZE -> {
                // Needs at least two arguments. When args is null, the getInvalidInt() value is
                // compared instead.
                message.args.takeIf { (it?.size ?: getInvalidInt()) > 1 }?.apply {
                    Logger.d(TAG, "messageReceived, CommandMessage.INIT_BACKUP_SIZE")
                    if (!get(0).isNullOrEmpty()) {
                        selectedData.selectedSizeMap =
                            Gson().fromJson(get(0), LongMapTypeToken().type)
                    }
                    try {
                        // A null args[1] gives 0. Non-numeric text is only logged and keeps the
                        // previous total. Nothing is emitted for this command.
                        selectedData.selectedTotalSize = get(1)?.toLong() ?: 0
                    } catch (e: NumberFormatException) {
                        Logger.w(TAG, "messageReceived, CommandMessage.INIT_BACKUP_SIZE, error = ${e.message}")
                    }
                }
            }

            CommandMessage.APP_SELECT_APPLICATION -> {
                message.args.takeIf { !it.isNullOrEmpty() }?.apply {
                    Logger.d(TAG, "messageReceived, CommandMessage.APP_SELECT_APPLICATION")
                    // Stored only, with no emission, so this becomes visible through a later
                    // emitted selectedData.
                    selectedData.selectedApplicationLabels =
                        Gson().fromJson(get(0), SelectedAppListTypeToken().type)
                }
            }

            CommandMessage.APP_SELECT_TYPE -> {
                message.args.takeIf { !it.isNullOrEmpty() }?.apply {
                    Logger.d(TAG, "messageReceived, CommandMessage.APP_SELECT_TYPE")
                    // Stored only, the same as the application labels.
                    selectedData.selectedTypes =
                        Gson().fromJson(get(0), SelectedTypeListTypeToken().type)
                }
            }

            CommandMessage.INIT_BACKUP_FOLDER -> {
                message.args.takeIf { !it.isNullOrEmpty() }?.apply {
                    Logger.d(TAG, "messageReceived, CommandMessage.INIT_BACKUP_FOLDER")
                    // A null first argument is stored as an empty path.
                    val folder = get(0) ?: ""
                    selectedData.restorePath = folder
                }
            }

            CommandMessage.VERSION,
            CommandMessage.OLD_ONE_PLUS_VERSION
            -> {
                Logger.i(TAG, "messageReceived, CommandMessage.VERSION or CommandMessage.OLD_ONE_PLUS_VERSION")
                // Carries no payload. Collectors react to the command id alone, and a repeat is
                // conflated by the StateFlow.
                emitSelectedData(message.command to null)
            }

            CommandMessage.TRANSFORM_EXTRA_FIELD -> {
                // Runs only with exactly three arguments in the order password, key, IV. Both
                // initialisations use the same password, and the key is set before the IV.
                message.args.takeIf { it?.size == 3 }?.apply {
                    Logger.i(TAG, "messageReceived, CommandMessage.TRANSFORM_EXTRA_FIELD")
                    val desPassWord = get(0)
                    val transKey = get(1)
                    val transIv = get(2)
                    BackupCrypto.initReceiveKey(transKey, desPassWord)
                    BackupCrypto.initReceiveIv(transIv, desPassWord)
                }
            }

            CommandMessage.CHECK_VERIFY_CODE -> {
                Logger.i(TAG, "messageReceived, CommandMessage.CHECK_VERIFY_CODE")
                // A null argsString ends handling without emitting.
                val verifyCode = message.argsString ?: return
                emitSelectedData(message.command to verifyCode)
            }

            1080 -> {
                // Emitted with the raw argsString as payload, and skipped when that is null.
                val data = message.argsString ?: return
                emitSelectedData(message.command to data)
            }

            CommandMessage.OLD_PHONE_THIRD_SETTING_UNSELECTED_WHEN_PHONE_CLONE -> {
                Logger.i(TAG, "messageReceived, CommandMessage.OLD_PHONE_THIRD_SETTING_UNSELECTED_WHEN_PHONE_CLONE")
                SettingItemsRestoreManager.getInstance().reportUnselectedItems()
            }

            CommandMessage.SYNC_BEST_AP_CHANNEL -> {
                // Logged only, with no state change.
                Logger.i(TAG, "messageReceived, CommandMessage.SYNC_BEST_AP_CHANNEL. but no need to set channel in new version")
            }
        }
    }

    /**
     * Null names return true and are kept. Any name containing '/' or File.separatorChar is
     * rejected and logged.
     */
    private fun isSingleFileName(name: String?): Boolean {
        if (name == null) return true
        val plain = name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
        if (!plain) Logger.w(TAG, "messageReceived, ignore package name with path separator")
        return plain
    }

    fun emitSelectedData(params: Pair<Int, Any?>) {
        // Pairs whose id fails isValidId are dropped before reaching the flow. Public, so callers
        // outside onMessageReceived go through the same check.
        if (isValidId(params.first).not()) return
        viewModelScope.launch {
            selectedDataFlow.emit(params)
        }
    }

    /**
     * Anonymous TypeToken subclasses keep the generic element types at runtime, so Gson can build
     * ArrayList<String> and the HashMaps instead of raw collections.
     */
    class SelectedPackageListTypeToken : TypeToken<ArrayList<String>>()
    class SelectedAppListTypeToken : TypeToken<ArrayList<String>>()
    class SelectedTypeListTypeToken : TypeToken<ArrayList<String>>()
    class IntegerMapTypeToken : TypeToken<HashMap<String, Int>>()
    class LongMapTypeToken : TypeToken<HashMap<String, Long>>()

    companion object {
        private const val TAG = "PrepareRestoreDataFilter"
    }
}
