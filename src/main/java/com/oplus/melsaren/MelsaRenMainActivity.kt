/*
 * Hosts a start screen that shows one of two fragments in a shared container and finishes setup
 * only after a system-user check, a privacy statement and a storage-permission request. onCreate
 * runs initUI, or the admin-only dialog for other users. initUI adds both fragments, reads launch
 * extras and starts observing the view model's page index, which setCurrentPage turns into
 * hide/show transactions. onResume, and the privacy statement's accept callback, call
 * checkStoragePermissionAndInit, whose granted callback starts background initialisation, battery
 * tracking and the interrupted-restore dialog. Dialog creation for the DialogProvider interface is
 * forwarded to AlertDialogFactory.
 */
package com.oplus.melsaren

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.UserManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.log.Logger
import app.log.ScreenUtil
import app.log.SdkVersions
import app.clone.filter.DebugFlags as CloneFilterDebugFlags
import app.melsaren.MelsaRenHelper
import app.backup.util2.ClientIdUtils
import app.backup.util2.DeviceSetupState
import app.backup.util2.SoftDataCache
import app.backup.util2.VersionUtils
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backup.sdk.v2.common.utils.BRLog
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.utils.AcquireHelper
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.foundation.utils.DialogUtils
import com.oplus.foundation.utils.PrivacyStatementHelper
import com.oplus.foundation.utils.RuntimePermissionAlert
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.mtp.MTPManager
import com.oplus.phoneclone.activity.main.fragment.BaseMainFragment
import com.oplus.melsaren.activity.main.fragment.SelectOldPhoneFragment
import com.oplus.phoneclone.activity.main.viewmodel.MelsaRenViewModel
import com.oplus.third.activity.main.fragment.ThirdFragment
import com.realme.backuprestore.R
import app.dialog.DialogProvider
import app.dialog2.AlertDialogFactory
import dialogpreload.PreloadDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import mtpstate.MtpStateCallback
import app.util.MelsaRenReceiveBreakRestoreUtils
import app.util.RiskyAppUtil
import app.backup.util.StatisticsHelper
import app.backup.util.StorageSizeUtils
import app.clone.filter.DebugFlags
import app.extensions.setTouchConsumer
import app.extensions.showLongToast
/**
 * Acts as its own DialogProvider, so DialogUtils calls that pass this activity get dialogs built
 * by the delegate below.
 */
class MelsaRenMainActivity : BaseStatusBarActivity(), DialogProvider {

    companion object {
        private const val TAG = "MelsaRenMainActivity"
        /**
         * Read once, when the class is loaded, from the "test_fd" log tag; its only use is a toast
         * shown in checkStoragePermissionAndInit.
         */
        private val isTestFdEnabled = Log.isLoggable("test_fd", Log.DEBUG)
    }

    private lateinit var containerLayout: ViewGroup
    private lateinit var maskLayout: ViewGroup
    private lateinit var coverLayout: View
    /**
     * Never reset to null, so the initialisation coroutine starts at most once per activity
     * instance, even though the permission callback can run on every resume.
     */
    private var storageInitJob: Job? = null
    private val dialogDelegate: DialogProvider = AlertDialogFactory
    val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this@MelsaRenMainActivity) }
    /**
     * Registered in initUI for the finish action and unregistered in onDestroy; any matching local
     * broadcast closes the activity and removes its task.
     */
    private val localReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Logger.i(TAG, "onReceive MelsaRenMainActivity finish!")
                finishAndRemoveTask()
            }
        }
    }

    /**
     * Registered in the permission-granted callback of checkStoragePermissionAndInit. onDestroy
     * unregisters it inside a catch because it may never have been registered.
     */
    private val batteryReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            private var batteryLevel: Int = 0

            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                val action = intent.action
                if (Intent.ACTION_BATTERY_CHANGED == action) {
                    val level = intent.getIntExtra("level", 0)
                    val scale = intent.getIntExtra("scale", 100)
                    // Converts level/scale to a percentage with integer division, e.g. level 37,
                    // scale 200 gives 3700 / 200 = 18. A missing or zero scale falls back to 100,
                    // and a missing level counts as 0.
                    batteryLevel = level * 100 / if (scale > 0) scale else 100
                    VersionUtils.setLocalTransferFlag(batteryLevel)
                }
            }
        }
    }
    /**
     * Activity-scoped, so it survives recreation. pageIndex drives setCurrentPage, and
     * booleanEvent and integerEvent carry one-shot requests posted from this activity.
     */
    val viewModel: MelsaRenViewModel by viewModels()
    /**
     * Set to true only when the activity is recreated from saved state.
     */
    private var initialized = false
    /**
     * True from onCreate until the first window focus, so the dialog preload in
     * onWindowFocusChanged runs once per creation.
     */
    private var isCreatingActivity = false
    private val runtimePermissionAlert by lazy {
        RuntimePermissionAlert.getInstance(this@MelsaRenMainActivity, 1)
    }
    /**
     * Assigned only in initFragments, so it stays unset for a non-system user, whose onCreate
     * skips initUI.
     */
    private lateinit var mainFragment: Fragment

    /**
     * Only the system (owner) user may move data; other users get the admin-only dialog.
     */
    private val isSystemUser: Boolean
        get() = (getSystemService(USER_SERVICE) as UserManager).isSystemUser
    private lateinit var selectOldPhoneFragment: Fragment

    /**
     * Runs at the end of the permission-granted callback. It offers the interrupted-restore dialog
     * only when the launch intent asks for a retry and a continue-restore intent can be built.
     * Both buttons clear the saved restore data, so either choice discards it.
     */
    private fun handleRestoreWhenAbort() {
        intent?.run {
            // Reading an extra unparcels the bundle, which can throw on malformed extras; a
            // failure is treated as no retry.
            val retryRestore = try {
                getBooleanExtra(
                    "retry_restore",
                    false
                )
            } catch (e: Exception) {
                Logger.w(TAG, "getBooleanExtra exception: $e")
                false
            }
            Logger.i(TAG, "handleRestoreWhenAbort, retryRestore: $retryRestore")
            val intentAbort =
                MelsaRenReceiveBreakRestoreUtils.buildContinueRestoreIntent(this@MelsaRenMainActivity)
            intentAbort?.let {
                if (retryRestore) {
                    DialogUtils.showDialog(this@MelsaRenMainActivity, this@MelsaRenMainActivity,
                        2033,
                        { dialog, _ ->
                            when (CloudBackupUtil.getConflictType()) {
                                2 -> CloudBackupUtil.pause(0)
                                4 -> CloudBackupUtil.pause(1)
                                else -> {
                                    CloudBackupUtil.pause(-1)
                                }
                            }
                            Logger.d(TAG, "handleRestoreWhenAbort, startActivity: $it")
                            startActivity(it)
                            MelsaRenReceiveBreakRestoreUtils.clearRestoreData(this@MelsaRenMainActivity)
                            dialog.dismiss()
                        }, { d, _ ->
                            MelsaRenReceiveBreakRestoreUtils.clearRestoreData(this@MelsaRenMainActivity)
                            d.dismiss()
                            // While device setup is incomplete, declining also closes this screen.
                            if (DeviceSetupState.isSetupIncomplete(this@MelsaRenMainActivity)) {
                                finish()
                            }
                            if (!retryRestore) {
                                Logger.d(TAG, "handleRestoreWhenAbort, selectPhoneEvent: true")
                                viewModel.booleanEvent.postValue(true)
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Looks fragments up by tag first, so after recreation the restored instances are reused and
     * no duplicates are stacked in the container.
     */
    private fun initFragments() {
        val mainFragment =
            supportFragmentManager.findFragmentByTag("MainFragment")
                ?: BaseMainFragment.createFragment()
        mainFragment.takeIf { !it.isAdded }?.let {
            this.supportFragmentManager.beginTransaction()
                .add(R.id.container_layout, it, "MainFragment")
                .commit()
        }
        this.mainFragment = mainFragment

        val selectOldPhoneFragment =
            supportFragmentManager.findFragmentByTag("SelectOldPhoneFragment")
                ?: SelectOldPhoneFragment()
        // The select page is added hidden, so the main fragment is what shows until the page index
        // says otherwise.
        selectOldPhoneFragment.takeIf { !it.isAdded }?.let {
            this.supportFragmentManager.beginTransaction()
                .add(
                    R.id.container_layout,
                    it,
                    "SelectOldPhoneFragment"
                )
                .hide(it)
                .commit()
        }
        this.selectOldPhoneFragment = selectOldPhoneFragment
    }

    /**
     * Flag initialisation goes to the background executor on every call. The coroutine below runs
     * on Dispatchers.Default inside lifecycleScope, so it is cancelled with the activity, and the
     * isActive check skips the work if that happened before it started.
     */
    private fun initSdkDependOnStoragePermission() {
        TaskExecutorManager.runInBackground {
            CloneFilterDebugFlags.init(
                BackupRestoreApplication.getAppContext()
            )
        }

        if (storageInitJob == null) {
            storageInitJob = lifecycleScope.launch(Dispatchers.Default) {
                Logger.i(TAG, "initSdkDependOnStoragePermission")
                if (!isActive) {
                    return@launch
                }
                ClientIdUtils.initClientId(BackupRestoreApplication.getAppContext())
                VersionUtils.initVersion(BackupRestoreApplication.getAppContext())
                val sdAvailableSize = StorageSizeUtils.getSdCardAvailableSize()
                Logger.i(TAG, "initSdkDependOnStoragePermission setAvailableSize: $sdAvailableSize")
                // A null local version is only logged; otherwise its random id is regenerated and
                // the measured free space is stored on it.
                VersionUtils.getLocalVersion().let { version ->
                    if (null == version) {
                        Logger.w(TAG, "initSdkDependOnStoragePermission run, version is null")
                    } else {
                        version.resetRandomId()
                        version.availableSize = sdAvailableSize
                    }
                }
                StatisticsHelper.reportEvent(BackupRestoreApplication.getAppContext(), "change_over_app_opened")
            }
        }
    }

    /**
     * launchFrom is only logged. Fragments are created first because observePageIndex, called
     * last, leads to setCurrentPage, which reads both fragment fields.
     */
    private fun initUI(savedInstanceState: Bundle?, launchFrom: Int) {
        Logger.v(TAG, "initUI launchFrom: $launchFrom")

        initFragments()

        if (PackageManagerCompat.getInstance().isAppDisabled("com.oplus.appplatform")) {
            Logger.i(TAG, "initUI, showEnabledAppDialog")
            runtimePermissionAlert.showEnabledAppDialog(
                "com.oplus.appplatform",
                getString(R.string.app_platform_title)
            )
        }
        // Defaults that apply when the intent lacks an extra or reading fails.
        var isEnterFromLauncher = true
        var isStartByNotification = false
        var oldPhoneType = 2
        var openQRPageDirectly = false
        var openCapturePageDirectly = false

        // All extras are read in one try, so a throw leaves every later value at its default. For
        // example, if reading isStartByNotification throws, the QR flag, oldPhoneType and the
        // capture flag keep false, 2 and false.
        intent?.let {
            try {
                isEnterFromLauncher = it.getBooleanExtra(
                    "isEnterFromLauncher", true
                )
                isStartByNotification = it.getBooleanExtra(
                    "isStartByNotification", false
                )
                openQRPageDirectly = it.getBooleanExtra(
                    "direct_intent_create_qr_code", false
                )
                oldPhoneType = it.getIntExtra(
                    "old_phone_type", 2
                )
                openCapturePageDirectly = it.getBooleanExtra(
                    "direct_intent_create_capture", false
                )
            } catch (e: Exception) {
                Logger.e(TAG, "initUI error : ${e.message}")
            }
        }
        Logger.i(
            TAG, "initUI, isEnterFromLauncher: $isEnterFromLauncher " +
                    "isStartByNotification: $isStartByNotification " +
                    "openQRPageDirectly: $openQRPageDirectly " +
                    "openCapturePageDirectly: $openCapturePageDirectly"
        )
        // Without a launcher entry, all launch extras are copied into a new intent with the
        // start-new-phone action and stored in MelsaRenHelper. A launcher entry clears any stored
        // intent, and finish() later reads this value.
        if (isEnterFromLauncher.not()) {
            val intent = Intent(ConstantCompat.getInstance().getStartNewPhoneAction())
            getIntent().getExtras()?.let {
                intent.putExtras(it)
            } ?: Logger.w(TAG, "initUI, getExtras is null")
            MelsaRenHelper.setStartIntent(intent)
            Logger.d(TAG, "initUI, intent getEntryString: ${MelsaRenHelper.getStartSource()}")
        } else {
            MelsaRenHelper.setStartIntent(null)
        }
        // Launch requests are acted on only for a fresh start; after recreation the view model
        // already holds the page.
        if (savedInstanceState == null) {
            if (openQRPageDirectly) {
                // The cover consumes touches (set in onCreate) during the 500 ms wait. After that,
                // oldPhoneType is posted to integerEvent and the cover is hidden again.
                coverLayout.visibility = View.VISIBLE
                lifecycleScope.launch {
                    delay(500)
                    Logger.i(TAG, "initUI ,openQRPageDirectly oldPhoneType: $oldPhoneType")
                    viewModel.integerEvent.postValue(oldPhoneType)
                    coverLayout.visibility = View.GONE
                }
            } else if (MelsaRenHelper.hasStartIntent()) {
                if (PackageManagerCompat.getInstance()
                        .isAppDisabled("com.oplus.appplatform")
                ) {
                    runtimePermissionAlert.showEnabledAppDialog(
                        "com.oplus.appplatform",
                        getString(R.string.app_platform_title)
                    )
                } else {
                    Logger.i(TAG, "initUI ,isEntryWithStartNewPhoneIntent setCurrentPageIndex 1")
                    viewModel.setCurrentPageIndex(1)
                }
            }
            // Checked independently of the QR branch. Without a capture request, the acquire state
            // is reset instead.
            if (openCapturePageDirectly) {
                coverLayout.visibility = View.VISIBLE
                lifecycleScope.launch {
                    delay(500)
                    Logger.i(TAG, "initUI, openCapturePageDirectly")
                    viewModel.booleanEvent.postValue(false)
                    coverLayout.visibility = View.GONE
                }
            } else {
                Logger.i(TAG, "acquireServerDeny")
                AcquireHelper.resetAcquireState()
            }
        } else {
            initialized = true
        }

        localBroadcastManager.registerReceiver(
            localReceiver, IntentFilter(
                "oplus.intent.action.LOCAL_BACKUP_RESTORE_MAIN_FINISH"
            )
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        observePageIndex()
    }

    /**
     * The LiveData observer is bound to this lifecycle and receives the current value when it
     * becomes active, so a recreated activity shows the page the view model held.
     */
    fun observePageIndex() {
        viewModel.pageIndex.observe(this) {
            it?.let {
                Logger.i(TAG, "savedPageIndex index = $it")
                setCurrentPage(it)
            }
        }
    }

    /**
     * Page 0 shows the main fragment with a slide animation and page 1 shows the select fragment.
     * If the target is already visible, it returns before committing; any other value commits an
     * empty transaction.
     */
    private fun setCurrentPage(page: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        Logger.i(TAG, "setCurrentPage $page")
        when (page) {
            0 -> {
                if (mainFragment.isVisible) {
                    return
                } else {
                    transaction.setCustomAnimations(
                        R.anim.fragment_close_slide_enter, R.anim.fragment_close_slide_exit
                    ).hide(selectOldPhoneFragment).show(mainFragment)
                }
            }

            1 -> {
                if (selectOldPhoneFragment.isVisible) {
                    return
                } else {

                    transaction.hide(mainFragment).show(selectOldPhoneFragment)

                }
            }
        }
        // A plain commit after state is saved throws IllegalStateException, so this path commits
        // anyway and accepts that the change can be lost if the activity is then recreated.
        if (supportFragmentManager.isStateSaved) {
            transaction.commitAllowingStateLoss()
            Logger.i(
                TAG, "setCurrentPage: " + "commitAllowingStateLoss because the fragment's state is saved"
            )
        } else {
            transaction.commit()
        }
    }

    /**
     * Reveals the content once the privacy statement is accepted, undoing the mask set in
     * onCreate.
     */
    private fun showContainerHideMask() {
        containerLayout.visibility = View.VISIBLE
        maskLayout.visibility = View.GONE
    }

    override fun getNavigationState(): NavigationState {
        return NavigationState.TRANSPARENT_ALL
    }

    override fun getShowAppBarLayout(): Boolean = false

    /**
     * After the normal finish, if the stored start intent names the gallery package in its
     * "package" extra, the close animation is overridden; a failed extra read counts as no
     * package.
     */
    override fun finish() {
        Logger.i(TAG, "finish")
        super.finish()
        val startIntent = MelsaRenHelper.getStartIntent()
        if (startIntent != null) {
            val intentPackage = try {
                startIntent.getStringExtra("package")
            } catch (ignore: Exception) {
                null
            }
            if (ConstantCompat.getInstance().getGalleryPackage() == intentPackage) {
                overridePendingTransition(
                    R.anim.activity_close_slide_enter,
                    com.oplus.sauaar.R.anim.coui_close_slide_exit
                )
            }
        }
    }

    /**
     * Default back handling runs first, then the MTP manager is released.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        super.onBackPressed()
        MTPManager.getInstance().release()
        Logger.i(TAG, "onBackPressed")
    }

    /**
     * Non-system users stop here. Otherwise dialog 2053 is dismissed and, while the privacy
     * statement is still required, it is shown again after a 200 ms delay posted on the decor
     * view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.i(TAG, "onConfigurationChanged:$newConfig")
        super.onConfigurationChanged(newConfig)
        if (!isSystemUser) {
            return
        }
        DialogManager.dismissDialog(this@MelsaRenMainActivity, 2053)
        if (runtimePermissionAlert.needShowPrivacyDialog()) {
            window.decorView?.postDelayed(
                {
                    // The callback gets a reference whose get() may return null; then neither
                    // permission checking nor unmasking runs.
                    PrivacyStatementHelper.showStatement(this, 1) { ref ->
                        ref.get()?.let {
                            it.checkStoragePermissionAndInit()
                            it.showContainerHideMask()
                        }
                    }
                }, 200
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before anything else so the first focus gain after this creation triggers the dialog
        // preload.
        isCreatingActivity = true
        DeviceSetupState.setProvisionFlag(true)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.phone_clone_main_activity)
        containerLayout = requireViewById(R.id.container_layout)
        maskLayout = requireViewById(R.id.mask_layout)
        coverLayout = requireViewById(R.id.cover_layout)
        // The cover swallows touches while visible and starts hidden; initUI shows it briefly for
        // direct QR or capture launches.
        coverLayout.setTouchConsumer(true)
        coverLayout.visibility = View.GONE
        intent?.let {
            // A non-null sourceBounds is reported as launch source "1"; other launches report
            // nothing here.
            if (it.sourceBounds != null) {
                StatisticsHelper.reportEvent(this, "phone_clone_app_launch", mapOf("phone_clone_app_launch_from" to "1"))
            }
        }
        (applicationContext as BackupRestoreApplication).setActivityRef(this)
        // There are three paths. A system user who still needs the privacy statement gets the UI
        // built but masked until acceptance. A non-system user gets only the admin dialog, whose
        // button finishes the activity. Anyone else gets the UI directly.
        if (isSystemUser && runtimePermissionAlert.needShowPrivacyDialog()) {
            initUI(savedInstanceState, 1)
            maskLayout.visibility = View.VISIBLE
            containerLayout.visibility = View.INVISIBLE
            PrivacyStatementHelper.showStatement(this, 1) { ref ->
                ref.get()?.let {
                    it.checkStoragePermissionAndInit()
                    it.showContainerHideMask()
                }
            }
        } else if (!isSystemUser) {
            Logger.i(TAG, "onCreate, showDialog:  DLG_ONLY_USE_BY_ADMIN")
            DialogUtils.showDialog(this, this, 2042, { _, _ -> this@MelsaRenMainActivity.finish() })
        } else {
            initUI(savedInstanceState, 0)
        }
        val manager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancel(1)
        BootRegReceiver.cancelNotification(this)
        ScreenUtil.setKeepScreenOn(this, true)
        CloudBackupUtil.checkIfNeedResume()
        RiskyAppUtil.clearNeedUpdateApps()
        DialogUtils.prepareDialogs(this, this)

        // On a fresh start the launch intent goes through onNewIntent, so an acquire_result extra
        // is handled the same way as in later intents.
        if (savedInstanceState == null) {
            onNewIntent(intent)
        }
    }

    override fun onDestroy() {
        Logger.i(TAG, "onDestroy")
        // Acquisition is started before receivers are unregistered and the activity is torn down.
        AcquireHelper.startAcquire(this)
        try {
            unregisterReceiver(batteryReceiver)
        } catch (ise: Exception) {
            Logger.w("ACTIVITY_EXTS", "unregisterReceiver failed, error: ${ise.message}")
        }
        localBroadcastManager.unregisterReceiver(localReceiver)
        super.onDestroy()
    }

    /**
     * Only the passed intent is processed; getIntent() is not replaced. acquire_result defaults to
     * 1 and is removed after reading, so it is delivered once, and only when the main fragment is
     * a ThirdFragment.
     */
    override fun onNewIntent(intent: Intent?) {
        Logger.i(TAG, "onNewIntent")
        super.onNewIntent(intent)
        intent?.let {
            try {
                if (it.hasExtra("acquire_result")) {
                    val res = it.getIntExtra(
                        "acquire_result",
                        1
                    )
                    it.removeExtra("acquire_result")
                    (mainFragment as? ThirdFragment)?.onAcquireResult(res)
                }
            } catch (e: Exception) {
                Logger.e(TAG, "onNewIntent ${e.message}")
            }
        }
    }

    /**
     * Acquire info is parsed from the current intent on every resume, before the system-user
     * check.
     */
    override fun onResume() {
        super.onResume()

        intent?.let {
            AcquireHelper.parseAcquireInfo(it)
        }

        Logger.setLogLevelListener { logLevel: Int ->
            BRLog.setLogLevel(logLevel)
            DebugFlags.init()
        }
        
        if (!isSystemUser) {
            return
        }
        // If the privacy statement is needed it is shown, and setup waits for acceptance. If only
        // the guide dialog is showing, setup is skipped this time. Otherwise permissions are
        // checked and setup proceeds.
        if (runtimePermissionAlert.needShowPrivacyDialog() || runtimePermissionAlert.isGuideDialogShowing()) {
            if (runtimePermissionAlert.needShowPrivacyDialog()) {
                PrivacyStatementHelper.showStatement(this, 1) { ref ->
                    ref.get()?.let {
                        it.checkStoragePermissionAndInit()
                        it.showContainerHideMask()
                    }
                }
            }
        } else {
            checkStoragePermissionAndInit()
        }

        if (runtimePermissionAlert.isGuideDialogShowing()) {
            runtimePermissionAlert.checkLastUnGrantedPermissions()
        }

        // The state callback can arrive off the main thread, so toasts are posted with
        // runOnUiThread. Repeated states are ignored, and a disconnect toast appears only when the
        // previous state was 0.
        MTPManager.getInstance().registerStateCallback(false, object : MtpStateCallback() {
            override fun onNewStateInternal(oldState: Int, newState: Int) {
                super.onNewStateInternal(oldState, newState)
                Logger.i(TAG, "onNewStateInternal = NULL")
                // PC MTP
                if (newState == oldState) {
                    return
                }
                when (newState) {
                    0 -> { //连接
                        runOnUiThread {
                            Toast.makeText(
                                BackupRestoreApplication.getAppContext(),
                                R.string.mtp_connected_tip,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    1 -> { //未连接
                        if (oldState == 0) {
                            runOnUiThread {
                                Toast.makeText(
                                    BackupRestoreApplication.getAppContext(),
                                    R.string.mtp_disconnected_tip,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            }
        })
        // The soft data cache is emptied on every resume that passes the system-user check.
        SoftDataCache.clear()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.i(TAG, "onWindowFocusChanged:$hasFocus")
        if (hasFocus && isCreatingActivity) {
            Logger.i(TAG, "onWindowFocusChange,  isCreatingActivity,  hasFocus")
            // Builds and prepares a dialog once the window first has focus after creation.
            PreloadDialog.Builder(this, com.oplus.sauaar.R.style.COUIAlertDialog_Center).create().prepare()
            isCreatingActivity = false
        }
    }

    /**
     * Stops early when an old phone is already selected. Otherwise it runs after all permission
     * checks pass and, before Android R, also requests WRITE_EXTERNAL_STORAGE; from R on, the list
     * is empty.
     */
    private fun checkStoragePermissionAndInit() {
        Logger.i(TAG, "checkStoragePermissionAndInit")
        if (AcquireHelper.handleOldPhoneSelected(this)) {
            return
        }
        runtimePermissionAlert.checkAllPermissions {
            val permissions = mutableListOf<String>().also {
                if (!SdkVersions.isAtLeastR()) {
                    it.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
            runtimePermissionAlert.checkAndRequestPermissions(
                permissions.toTypedArray(), false,
            ) {

                initSdkDependOnStoragePermission()

                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives right
                // after registration.
                registerReceiver(
                    batteryReceiver,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                )

                if (isTestFdEnabled && !AppDataServiceCompat.getInstance().isStarted()) {
                    showLongToast(R.string.prompt_not_support_fd)
                }
                if (!initialized) {
                    initialized = false
                }

                handleRestoreWhenAbort()
            }
        }
    }

    /**
     * Forwards every argument unchanged to AlertDialogFactory.
     */
    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        return dialogDelegate.createDialog(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            cancelCallback,
            *args
        )
    }

    /**
     * Forwards every argument unchanged to AlertDialogFactory to build an anchored dialog builder.
     */
    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {

        return dialogDelegate.createFollowHandDialogBuilder(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            anchorView,
            *args
        )
    }
}
