/*
 * Runs the new-phone screen that shows a QR code for pairing with an old phone, and starts a
 * hotspot that the old phone joins. Each value of `receiveViewModel.oldPhoneTypeFlow` inflates one
 * of three layout stubs (Android, iPhone, other Android) and starts the hotspot. It then builds a
 * QR string from the hotspot credentials and asks `qrCodeViewModel` to render it. The rendered
 * bitmap and loading state come back through two LiveData observers. Hotspot events reach
 * `mApCallback`: one handler starts the file server and retries the QR load, and another navigates
 * on to the restore screen and tears this page down. On a configuration change an open
 * bottom-sheet panel is dismissed, its key is saved in `qrCodeViewModel.qrcodeKey`, the activity
 * is recreated, and `initViews` reopens that panel.
 */
package com.oplus.phoneclone.activity.newphone.fragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.oplus.backuprestore.common.dialog.DialogManager

import app.restore.RestoreServiceConnection
import clone.CloneUtils
import app.backup.util.StatisticsHelper
import app.log.Logger
import app.log.SdkVersions
import app.log.ViewUtils
import app.extensions.isValidId
import app.extensions.setTextAndVisibility
import app.json.LoadingAnimHelper
import app.melsaren.VersionCodeInfo
import app.wifistate.WifiStateKeeper
import app.settingitem.SettingItemsRestoreManager
import app.backup.util2.DeviceFlags
import app.backup.util2.VersionUtils
import work.AppKeepAliveManager
import app.clone.filter.DebugFlags
import app.transfer.protocol.FileServer

import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.anim.EffectiveAnimationView
import com.oplus.backup.sdk.v2.common.utils.BRLog
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.compat.ui.UICompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.FragmentQrCodeBinding
import com.oplus.backuprestore.databinding.QrcodeLayoutAndroidBinding
import com.oplus.backuprestore.databinding.QrcodeLayoutAndroidOtherBinding
import com.oplus.backuprestore.databinding.QrcodeLayoutIphoneBinding
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneUIActivity
import com.oplus.melsaren.activity.fragment.ApInformationPanelFragment
import com.oplus.melsaren.activity.fragment.DownloadPanelFragment
import com.oplus.melsaren.activity.newphone.viewmodel.MelsaRenReceiveUIViewModel
import com.oplus.melsaren.activity.newphone.viewmodel.QRCodeViewModel
import com.oplus.melsaren.connect.WifiAp
import com.oplus.melsaren.connect.manager.WifiApUtils
import com.oplus.melsaren.utils.StatisticsUtils
import com.realme.backuprestore.R

import connect.ConnectStateAdapter

import span.ColorLinkSpan

import kotlin.concurrent.thread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 新手机-连接二维码界面
 */
class QRCodeFragment : BaseStatusBarFragment<FragmentQrCodeBinding>() {
    /**
     * Panel keys serve both as fragment-manager tags and as the value saved in
     * `qrCodeViewModel.qrcodeKey` so that `initViews` can reopen the same panel after recreation.
     */
    companion object {
        const val TAG = "QRCodeFragment"

        private const val AP_INFORMATION_PANEL_KEY = "ap_information_bottom_sheet"
        private const val DOWNLOAD_PANEL_KEY = "download_bottom_sheet"

        /**
         * Old-phone type codes compared against `oldPhoneTypeFlow` values and against the first
         * item of the pairs delivered by `qrCodeViewModel`; any other value only logs a warning in
         * every `when` below.
         */
        private const val OLD_PHONE_TYPE_IPHONE = 0
        private const val OLD_PHONE_TYPE_ANDROID_OTHER = 1
        private const val OLD_PHONE_TYPE_ANDROID = 2
    }

    /**
     * Binding of whichever QR layout stub was inflated; the view helpers cast it to the layout
     * they expect, and the safe-cast users do nothing while it is null.
     */
    private var stubBinding: ViewDataBinding? = null

    /*支持谷歌服务*/
    private var isGooglePlayEnabled: Boolean = false

    /**
     * Most recently shown bottom sheet, kept so `dispatchConfigurationChange` can dismiss and
     * remove it before recreating the activity.
     */
    private var bottomSheetFragment: COUIBottomSheetDialogFragment? = null

    /**
     * 二维码界面标题等文字的主题色
     */
    private var primaryColor: Int? = null

    /**
     * Both panels are created lazily and reused, so reopening a panel shows the same fragment
     * instance inside a new bottom sheet.
     */
    private val mApInformationPanelFragment by lazy {
        ApInformationPanelFragment()
    }

    /**
     * 下载底板
     */
    private val mDownloadPanelFragment by lazy {
        DownloadPanelFragment()
    }

    /**
     * Key and fragment of the last panel passed to `showPanelFragment`; the key is what gets saved
     * for reshowing, and `isVisible` on the fragment decides whether a reshow is needed.
     */
    private var currentPanel: Pair<String, COUIPanelFragment>? = null

    /**
     * Back press restores the saved Wi-Fi state, passing false, and finishes the whole activity
     * instead of popping this fragment.
     */
    private val mBackPressCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger.d(TAG, "onBackPress")
                WifiStateKeeper.getInstance().restore(false)
                requireActivity().finish()
            }
        }
    }

    override fun getBackPressCallback(): OnBackPressedCallback {
        return mBackPressCallback
    }

    /**
     * Activity-scoped, so the old-phone type, plugin process and navigation events are shared with
     * the other fragments of the same activity.
     */
    private val receiveViewModel: MelsaRenReceiveUIViewModel by activityViewModels()

    /**
     * Fragment-scoped; it holds the QR bitmap and loading LiveData, plus `qrcodeKey`, which
     * carries the open panel across activity recreation.
     */
    private val qrCodeViewModel: QRCodeViewModel by viewModels()

    /**
     * Listener registered with `WifiAp` in `setWifiApEnable` and `tryToLoadQRCodeImage`, and
     * removed in `onPause` below and in `onDestroyView`.
     */
    private val mApCallback by lazy {
        object : ConnectStateAdapter() {
            /**
             * The log calls this "AP enabled". It sets up file transfer on the plugin process and
             * then retries the QR load, because a load attempted before the hotspot was up
             * produced an empty string.
             */
            override fun onStop() {
                Logger.d(TAG, "onApEnableSuccess")
                activity?.let {
                    UICompat.getInstance().setIgnoreHotSpotAnimation(it)
                }
                // The filter is registered and the file server is attached to the plugin process
                // before `start()` is called on the server, so transfers can be routed once it
                // runs.
                receiveViewModel.registerPrepareDataFilter()
                val fileServer = FileServer.getInstance(
                    receiveViewModel.getPluginProcess()
                )
                receiveViewModel.getPluginProcess().setFileTransfer(fileServer)
                Logger.d(TAG, "onApEnabled fileServer.start")
                fileServer.start()
                // `takeIf` drops a type that fails `isValidId()`, so no QR load is attempted for
                // an unset type.
                val type = receiveViewModel.oldPhoneTypeFlow.value.takeIf { it.isValidId() }
                type?.let { tryToLoadQRCodeImage(it) }
            }

            /**
             * The log calls this "client connected". It relaunches the activity with
             * `LAUNCH_SELF_KEY` set on its own intent, emits the navigation to the prepare-restore
             * screen, and unregisters itself so the event is handled once.
             */
            override fun onPause() {
                Logger.d(TAG, "onHotspotClientConnected")
                StatisticsUtils.addOp(
                    StatisticsUtils.OpFlow(202)
                        .setTag("$TAG onClientConnected")
                )
                // Runs on `lifecycleScope` because `emit` suspends; `startActivity` reuses the
                // current activity intent with the extra added.
                lifecycleScope.launch {
                    startActivity(
                        requireActivity().intent.putExtra(
                            AbstractPhoneCloneUIActivity.LAUNCH_SELF_KEY, true
                        )
                    )
                    receiveViewModel.eventFlow.emit(R.id.action_QRCodeFragment_to_prepareRestoreFragment)
                }
                CloudBackupUtil.disconnectIfConflict()
                //移除监听
                WifiAp.getInstance().removeCallback(this)
                // `GlobalScope` is not tied to this fragment, so after 500 ms the app-level finish
                // runs even if the fragment has already been destroyed. The safe cast skips it if
                // the global context is not a `BackupRestoreApplication`.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(500)
                    Logger.d(TAG, " onHotspotClientConnected, finish QRCodeFragment and finish MelsaRenMainActivity")
                    BackupRestoreApplication.getGlobalContext().run {
                        (this as? BackupRestoreApplication)?.finishMelsaRenActivity()
                    }
                }
            }

            /**
             * The log calls this "client disconnected"; it only records statistics op 203 and ends
             * the statistics flow with an error.
             */
            override fun onResume() {
                Logger.i(TAG, "onHotspotClientDisconnected")
                StatisticsUtils.addOp(
                    StatisticsUtils.OpFlow(203)
                        .setTag("$TAG onClientDisconnected")
                )
                StatisticsUtils.errorEnd()
            }
        }
    }

    /**
     * 创建一个带有可点击部分的文本
     *
     * @param nonClickableText 不可点击的文本部分
     * @param clickableText 可点击的文本部分
     * @param colorLinkSpan 该span用于设置文本，并可实现点击事件
     * @return 组合后的 SpannableStringBuilder
     */
    private fun createClickableText(
        nonClickableText: String, clickableText: String, colorLinkSpan: ColorLinkSpan
    ): SpannableStringBuilder {
        // The span covers only the appended part. For example, "AB" plus "CD" gives "ABCD" with
        // the span from 2 to 4. An empty first part makes the whole text clickable.
        val fullText = "$nonClickableText$clickableText"
        val startIndex = nonClickableText.length
        val endIndex = fullText.length

        // 使用 SpannableStringBuilder 创建一个可点击的文本
        return SpannableStringBuilder(fullText).apply {
            // With `SPAN_EXCLUSIVE_EXCLUSIVE`, text inserted at either edge of the span later is
            // not covered by it.
            setSpan(colorLinkSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Android新手机生成用于创建二维码的数据
     * @param oldPhoneType 旧手机类型
     * @return 用于创建二维码的数据
     */
    private fun getQrcodeString(context: Context, oldPhoneType: Int): String {
        // Returns an empty string unless the hotspot is enabled and credentials exist, and also
        // for an unknown type. `tryToLoadQRCodeImage` still passes that empty string to the view
        // model.
        val wifiApUtils = WifiApUtils.getInstance()
        val isApEnabled = wifiApUtils.isApEnabled()
        Logger.d(TAG, "getQrcodeString, oldPhoneType:$oldPhoneType  isApEnabled:$isApEnabled")
        // `getApCredentials()` is always called; `takeIf` only discards its result when the
        // hotspot is reported disabled.
        val hotspotInfo = WifiAp.getInstance().getApCredentials().takeIf { isApEnabled }
        val qrContent = if (hotspotInfo != null) {
            Logger.d(TAG, "getQrcodeString success")
            val appContext = context.applicationContext
            // Packs the hotspot name, SSID, password, a version code of 1 and the 5 GHz support
            // flag into one object, which each branch below encodes differently.
            val versionInfo = VersionCodeInfo().apply {
                setName(wifiApUtils.getApName())
                setSummary(hotspotInfo.ssid)
                setDetail(hotspotInfo.password)
                setVersionCode(1)
                setEnabled(WifiManagerCompat.getInstance().is5GHzSupported())
            }
            // When a local version exists, a random id is generated on it before it is attached,
            // so each generated code carries a freshly generated id.
            VersionUtils.getLocalVersion()?.let {
                it.generateRandomId()
                versionInfo.setVersion(it)
            }
            when (oldPhoneType) {
                // When a remote package is available the payload is the bare serialization;
                // otherwise it becomes a URL of the form "<baseUrl>?<serialized>", using
                // `CloneUtils.getBaseUrl`.
                OLD_PHONE_TYPE_ANDROID_OTHER -> {
                    if (DeviceUtilCompat.getInstance().isRemotePackageAvailable()) {
                        versionInfo.serialize()
                    } else {
                        "${CloneUtils.getBaseUrl(appContext)}?${versionInfo.serialize()}"
                    }
                }

                // The iPhone branch adds the hint and uses the short string form rather than the
                // full serialization.
                OLD_PHONE_TYPE_IPHONE -> {
                    versionInfo.setHint(CloneUtils.getHint())
                    versionInfo.toShortString()
                }

                OLD_PHONE_TYPE_ANDROID -> {
                    versionInfo.serialize()
                }

                else -> {
                    Logger.w(TAG, "OldPhoneType not support：${oldPhoneType}")
                    ""
                }
            }
        } else {
            ""
        }

        return qrContent ?: ""
    }

    private fun initContentAndImage(oldPhoneType: Int, isLoadImage: Boolean) {
        Logger.d(TAG, "initContentAndQRCodeImage type:$oldPhoneType")
        // 保存下主题颜色
        primaryColor = COUIContextUtil.getAttrColor(requireContext(), com.oplus.sauaar.R.attr.couiColorPrimaryNeutral)

        // `primaryColor` is set just before this `when` so the `init*View` helpers can tint their
        // titles. Only when `isLoadImage` is true does the branch also start the hotspot and
        // request a QR bitmap; configuration changes call with false to rebuild the text only.
        when (oldPhoneType) {
            // 手机：Android、iOS手机
            OLD_PHONE_TYPE_ANDROID -> {
                initQRCodeView()
                if (isLoadImage) {
                    // Only the Android path creates the migration folder and starts migration; the
                    // other types go straight to the hotspot.
                    initMigrationFolder()
                    setWifiApEnable(3)
                    tryToLoadQRCodeImage(oldPhoneType)
                }
            }

            OLD_PHONE_TYPE_IPHONE -> {
                initIPhoneQRCodeView()
                if (isLoadImage) {
                    // The iPhone path passes frequency argument 4 when the compat layer reports
                    // soft-AP 5 GHz support and 3 otherwise; the other types always pass 3.
                    if (WifiManagerCompat.getInstance().isSoftAp5GHzSupported()) {
                        setWifiApEnable(4)
                    } else {
                        setWifiApEnable(3)
                    }
                    tryToLoadQRCodeImage(oldPhoneType)
                }
            }

            OLD_PHONE_TYPE_ANDROID_OTHER -> {
                initDownLoadView()
                if (isLoadImage) {
                    setWifiApEnable(3)
                    tryToLoadQRCodeImage(oldPhoneType)
                }
            }

            else -> {
                Logger.w(TAG, "OldPhoneType not support：${oldPhoneType}")
            }
        }
    }

    /**
     * Builds the other-Android instructions in one of two forms: remote-package mode with its own
     * tip views, or the regular install-and-rescan text.
     */
    private fun initDownLoadView() {
        Logger.d(TAG, "initDownLoadView")
        val stub = binding.qrcodeStubAndroidOther
        // On a repeat call the stub is already inflated, so the binding saved on the first
        // inflation is reused.
        if (!stub.isInflated) {
            stub.viewStub?.inflate()
            stubBinding = stub.binding
        }
        val bindingOther = stubBinding as QrcodeLayoutAndroidOtherBinding
        // Product name used in the tips is `app_name` when the device flag or the remote-package
        // check holds, and `app_name_new` otherwise.
        val productName = resources.getString(
            if (DeviceFlags.isOxygenOs || DeviceUtilCompat.getInstance().isRemotePackageAvailable()) {
                R.string.app_name
            } else {
                R.string.app_name_new
            }
        )
        bindingOther.apply {
            textViewQrcodeMethod1Title.setTextAndVisibility(getString(R.string.scan_qr_to_install))
            textViewQrcodeMethod2Title.setTextAndVisibility(getString(R.string.scan_qr_to_connect))
            // In remote-package mode the generated QR image view is hidden. With
            // `isGooglePlayEnabled` false, the image group is hidden and the download URL plus two
            // numbered titles and tips are shown instead.
            if (DeviceUtilCompat.getInstance().isRemotePackageAvailable()) {
                Logger.d(TAG, "initDownLoadView VERSION_EXP")
                qrcodeImageOther.visibility = View.GONE
                if (isGooglePlayEnabled) {
                    qrcodeImageGooglePlay.setBackgroundResource(R.drawable.old_phone_android_googleplay)
                } else {
                    qrcodeImageGooglePlay.visibility = View.GONE
                    qrcodeImageGroup.visibility = View.GONE
                    textViewQrcodeMethod1UrlAndroidOtherOs.setTextAndVisibility(
                        CloneUtils.getDownloadUrl(requireContext().applicationContext), 0
                    )
                    val downloadName = resources.getString(R.string.google_play_clone_phone_name)
                    qrcodeLoadingOther.visibility = View.GONE
                    textViewQrcodeMethod1TitleOs.setTextAndVisibility(
                        getString(R.string.phone_clone_uses_tips1, productName), 0
                    )
                    textViewQrcodeMethod1TipsOs.setTextAndVisibility(
                        getString(R.string.download_phone_clone_tips1, downloadName), 0
                    )
                    textViewQrcodeMethod2TitleOs.setTextAndVisibility(
                        getString(R.string.phone_clone_uses_tips2, productName), 0
                    )
                    textViewQrcodeMethod2TipsOs.setTextAndVisibility(
                        getString(R.string.download_phone_clone_tips2), 0
                    )
                    textViewQrcodeMethod2TipsOs.visibility = View.VISIBLE
                    textViewQrcodeMethod1NumberOs.visibility = View.VISIBLE
                    textViewQrcodeMethod2NumberOs.visibility = View.VISIBLE
                    qrcodeImageGroup.visibility = View.GONE
                }

                // For a CN locale the second numbered marker gets a top margin of
                // `tips_title_margin_top_os`. The safe cast skips this if the parent is not a
                // `RelativeLayout`.
                if (isChineseLocale()) {
                    val layoutParams =
                        textViewQrcodeMethod2NumberOs.layoutParams as? RelativeLayout.LayoutParams
                    layoutParams?.apply {
                        setMargins(
                            0,
                            textViewQrcodeMethod2NumberOs.resources.getDimensionPixelSize(R.dimen.tips_title_margin_top_os),
                            0,
                            0
                        )
                        textViewQrcodeMethod2NumberOs.layoutParams = this
                    }
                }
            } else {
                textViewQrcodeMethod1Content.setTextAndVisibility(getString(R.string.install_phone_clone_tips, productName))
                textViewQrcodeMethod2Content.setTextAndVisibility(
                    getString(
                        R.string.rescan_qr_connect, productName
                    )
                )
            }
            qrcodeMainTitle.setText(R.string.phone_clone_qrcode_title_os12)
            setupCannotConnectTips(textViewQrcodeTipsContentAndroid2)
            // Runs after both branches, so in remote-package mode it replaces the GONE set above
            // with INVISIBLE; `showQRImage` or `onLoadingStateChanged` later switches the real
            // image view.
            qrcodeImageOther.visibility = View.INVISIBLE
            // With `primaryColor` null no view is recolored.
            setTextColorForViews(
                primaryColor,
                qrcodeMainTitle,
                textViewQrcodeMethod1Number,
                textViewQrcodeMethod1Title,
                textViewQrcodeMethod2Number,
                textViewQrcodeMethod2Title,
                textViewQrcodeMethod1NumberOs,
                textViewQrcodeMethod1TitleOs,
                textViewQrcodeMethod2NumberOs,
                textViewQrcodeMethod2TitleOs,
                textViewQrcodeMethod1UrlAndroidOtherOs
            )
        }
    }

    /**
     * Same stub pattern as `initDownLoadView`; the app name inserted into both steps comes from
     * `phone_data_transfer_name`.
     */
    private fun initIPhoneQRCodeView() {
        Logger.d(TAG, "initIPhoneQRCodeView")
        val stub = binding.qrcodeStubIphone
        if (!stub.isInflated) {
            stub.viewStub?.inflate()
            stubBinding = stub.binding
        }
        val bindingIPhone = stubBinding as QrcodeLayoutIphoneBinding
        val iMelsaRenName: String = getString(R.string.phone_data_transfer_name)
        bindingIPhone.apply {
            textViewQrcodeMethod1TitleIphone.setTextAndVisibility(getString(R.string.scan_qr_to_install))
            textViewQrcodeMethod2TitleIphone.setTextAndVisibility(getString(R.string.scan_qr_to_connect))
            textViewQrcodeMethod1ContentIphone.setTextAndVisibility(
                getString(R.string.qrcode_iphone_first_tips, iMelsaRenName)
            )
            textViewQrcodeMethod2ContentIphone.setTextAndVisibility(
                getString(R.string.rescan_qr_connect, iMelsaRenName)
            )
            setupCannotConnectTips(textViewQrcodeTipsIphone)
            // The QR image starts INVISIBLE so it keeps its space until the loading state makes it
            // visible.
            qrcodeImageIphone.visibility = View.INVISIBLE
            qrcodeMainTitleIphone.setText(R.string.phone_clone_qrcode_title_os12)
            setTextColorForViews(
                primaryColor,
                qrcodeMainTitleIphone,
                textViewQrcodeMethod1NumberIphone,
                textViewQrcodeMethod1TitleIphone,
                textViewQrcodeMethod2NumberIphone,
                textViewQrcodeMethod2TitleIphone
            )
        }
    }

    /**
     * Android layout: a subtitle, a fully clickable "not installed" link that opens the download
     * panel, and the cannot-connect tip.
     */
    private fun initQRCodeView() {
        Logger.d(TAG, "initQRCodeView")
        val stub = binding.qrcodeStubAndroid
        if (!stub.isInflated) {
            stub.viewStub?.inflate()
            stubBinding = stub.binding
        }
        val bindingAndroid = stubBinding as QrcodeLayoutAndroidBinding
        bindingAndroid.apply {
            subTitle.setTextAndVisibility(
                getString(
                    R.string.scan_phone_clone_tips,
                    getString(R.string.app_name)
                )
            )
            // 手动点击下载手机分身
            val clonePhoneLink = ColorLinkSpan(
                requireContext(), R.color.span_text_color
            ).apply {
                setClickListener { onDownloadClick() }
            }
            // An empty prefix makes the whole `phone_clone_not_install` text the clickable span.
            textViewQrcodeLinkAndroid.text = createClickableText(
                "", getString(R.string.phone_clone_not_install), clonePhoneLink
            )
            // 解决点击文字背景变成蓝色问题
            textViewQrcodeLinkAndroid.run {
                isPressed = false
                movementMethod = LinkMovementMethod.getInstance()
                highlightColor =
                    ContextCompat.getColor(requireContext(), R.color.transparent)
            }
            setupCannotConnectTips(textViewQrcodeTipsContentAndroid1)
            qrcodeMainTitle.setText(R.string.phone_clone_qrcode_title_os12)
            // 标题保持主题色
            primaryColor?.let {
                qrcodeMainTitle.setTextColor(it)
            }
        }
    }

    /**
     * Connects the two data sources: type changes drive view setup and hotspot start, and the QR
     * view model drives the image and loading views.
     */
    private fun intDataObserve() {
        receiveViewModel.let { model ->
            lifecycleScope.launch {
                // Each emitted type reruns `initContentAndImage` with loading enabled, which
                // starts the hotspot again and re-registers the callback.
                model.oldPhoneTypeFlow.collectLatest { oldPhoneType ->
                    Logger.d(TAG, "intDataObserve oldPhoneType:$oldPhoneType")
                    //初始化view
                    initContentAndImage(oldPhoneType, true)
                }
            }
        }

        // Observed with `viewLifecycleOwner`, so the observers stop when the view is destroyed and
        // are added again with the next view.
        qrCodeViewModel.let { model ->
            model.qrBitmapLiveData.observe(viewLifecycleOwner) {
                onQrCodeBitmapChanged(it)
            }
            model.loadingLiveData.observe(viewLifecycleOwner) {
                onLoadingStateChanged(it)
            }
        }
    }

    /**
     * On Nougat and later the first configured locale is checked; earlier versions use the single
     * `locale` field. Only the country code "CN" counts.
     */
    private fun isChineseLocale(): Boolean {
        return if (SdkVersions.isAtLeastNougat()) {
            resources.configuration.locales[0].country == "CN"
        } else {
            resources.configuration.locale.country == "CN"
        }
    }

    /**
     * Applies one color to any number of views; a null color leaves them all unchanged.
     */
    private fun setTextColorForViews(textColor: Int?, vararg textViews: TextView) {
        textColor?.let { color ->
            textViews.forEach { textView ->
                textView.setTextColor(color)
            }
        }
    }

    /**
     * The callback is registered before the hotspot starts, so a state change right after
     * `startNewAp` still reaches `mApCallback`.
     */
    private fun setWifiApEnable(freq: Int) {
        Logger.d(TAG, "setWifiApEnable type:$freq")
        // 设置监听
        WifiAp.getInstance().addCallback(mApCallback)
        // 开启热点
        WifiAp.getInstance().startNewAp(freq)
        // Starts the plugin process that `mApCallback.onStop` later gives the file server.
        receiveViewModel.getPluginProcess().start()
    }

    /**
     * Shows the `cannot_connect` text followed by a clickable `connect_manually` part that opens
     * the hotspot information panel.
     */
    private fun setupCannotConnectTips(view: TextView) {
        view.visibility = View.VISIBLE
        val colorLinkSpan =
            ColorLinkSpan(requireContext(), R.color.span_text_color).apply {
                setClickListener { onApInfoClick() }
            }

        // 连接手动设置蓝色点击连接
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.bottom_tips))
        view.text = createClickableText(
            getString(R.string.cannot_connect), getString(R.string.connect_manually), colorLinkSpan
        )
        // 解决点击文字背景变成蓝色问题
        view.run {
            highlightColor =
                ContextCompat.getColor(requireContext(), R.color.transparent)
            // `LinkMovementMethod` is what routes taps on the text to its clickable spans.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Every call creates a new bottom sheet wrapping the given panel and shows it with the key as
     * tag. The key and panel are recorded first so a later configuration change can restore them.
     */
    private fun showPanelFragment(fragment: COUIPanelFragment, key: String) {
        Logger.d(TAG, "showPanelFragment tag:$key")
        currentPanel = Pair(key, fragment)
        val sheetFragment = COUIBottomSheetDialogFragment()
        sheetFragment.setMainPanelFragment(fragment)
        sheetFragment.show(childFragmentManager, key)
        // In an embedded activity the sheet gets a preferred width of 700.
        if (DialogManager.isActivityEmbedded2(requireActivity())) {
            sheetFragment.setPreferWidth(700)
        }
        bottomSheetFragment = sheetFragment
    }

    /**
     * `visible` controls the loading view; the QR image gets the opposite. For example, true shows
     * the loading animation and makes the image INVISIBLE.
     */
    private fun showQRImage(oldPhoneType: Int, visible: Boolean) {
        val loadingView: View?
        val qrCodeView: View?
        when (oldPhoneType) {
            // 手机：Android、iOS手机
            OLD_PHONE_TYPE_ANDROID -> {
                loadingView = (stubBinding as? QrcodeLayoutAndroidBinding)?.qrcodeLoadingContainer
                switchLoadViewStatus(loadingView, visible)
                qrCodeView = (stubBinding as? QrcodeLayoutAndroidBinding)?.qrcodeImage
                switchQRImageViewStatus(qrCodeView, visible.not())
            }

            OLD_PHONE_TYPE_IPHONE -> {
                loadingView = (stubBinding as? QrcodeLayoutIphoneBinding)?.qrcodeLoadingIphone
                switchLoadViewStatus(loadingView, visible)
                qrCodeView = (stubBinding as? QrcodeLayoutIphoneBinding)?.qrcodeImageIphone
                switchQRImageViewStatus(qrCodeView, visible.not())
            }

            // The other-Android layout has two image and loading pairs; the remote-package check
            // picks the pair, matching the choice in `onQrCodeBitmapChanged`.
            OLD_PHONE_TYPE_ANDROID_OTHER -> {
                if (DeviceUtilCompat.getInstance().isRemotePackageAvailable()) {
                    loadingView = (stubBinding as? QrcodeLayoutAndroidOtherBinding)?.qrcodeLoadingGooglePlay
                    qrCodeView = (stubBinding as? QrcodeLayoutAndroidOtherBinding)?.qrcodeImageGooglePlay
                } else {
                    loadingView = (stubBinding as? QrcodeLayoutAndroidOtherBinding)?.qrcodeLoadingOther
                    qrCodeView = (stubBinding as? QrcodeLayoutAndroidOtherBinding)?.qrcodeImageOther
                }
                switchLoadViewStatus(loadingView, visible)
                switchQRImageViewStatus(qrCodeView, visible.not())
            }

            else -> {
                Logger.w(TAG, "showQRImage, OldPhoneType not support：${oldPhoneType}")
            }
        }
    }

    /**
     * When shown, the loading view's `loading_view` animation, if present, is started through
     * `LoadingAnimHelper` before the container becomes visible. When hidden it becomes GONE and
     * takes no space.
     */
    private fun switchLoadViewStatus(loadingView: View?, visible: Boolean) {
        Logger.d(TAG, "switchLoadViewStatus, visible:$visible")
        if (visible) {
            loadingView?.run {
                val animationView = findViewById<EffectiveAnimationView>(R.id.loading_view)
                if (animationView != null) {
                    LoadingAnimHelper.start(animationView, requireContext().applicationContext)
                }
            }
            loadingView?.visibility = View.VISIBLE
        } else {
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * Hidden means INVISIBLE, not GONE, so the QR image keeps its layout space while the loading
     * view is shown.
     */
    private fun switchQRImageViewStatus(loadingView: View?, visible: Boolean) {
        Logger.d(TAG, "switchQRImageViewStatus, visible:$visible")
        if (visible) {
            loadingView?.visibility = View.VISIBLE
        } else {
            loadingView?.visibility = View.INVISIBLE
        }
    }

    /**
     * 尝试加载二维码图片
     *
     * @param oldPhoneType 旧手机类型
     */
    private fun tryToLoadQRCodeImage(oldPhoneType: Int) {
        // The bitmap is built asynchronously by the view model and delivered through
        // `qrBitmapLiveData` to `onQrCodeBitmapChanged`, tagged with this type.
        Logger.d(TAG, "tryToLoadQRCodeImage oldPhoneType:$oldPhoneType")
        // The size is the `qrcode_size` dimension truncated to whole pixels.
        qrCodeViewModel.createQRBitmap(
            oldPhoneType,
            getQrcodeString(requireContext(), oldPhoneType),
            resources.getDimension(R.dimen.qrcode_size).toInt()
        )
        //注册监听
        WifiAp.getInstance().addCallback(mApCallback)
    }

    /**
     * Starts background setup, keeps the screen on, installs the observers, and reopens the panel
     * that was open before recreation. `qrcodeKey` is then cleared so later view creations do not
     * reopen it.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        Logger.d(TAG, "initView $this")
        // Config loading, keep-alive work and the log-level listener run on a plain background
        // thread, off the main thread.
        thread {
            SettingItemsRestoreManager.getInstance().initConfigMap()
            AppKeepAliveManager.saveUuid()
            AppKeepAliveManager.startKeepWork()
            Logger.setLogLevelListener {
                BRLog.setLogLevel(it)
                // 确保 DebugFlags 刷新时机晚于 BRLog
                DebugFlags.refresh()
            }
        }
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        intDataObserve()
        // The key is only set by `dispatchConfigurationChange`; null or any other value means no
        // panel was open.
        when (qrCodeViewModel.qrcodeKey) {
            AP_INFORMATION_PANEL_KEY -> {
                showPanelFragment(mApInformationPanelFragment, AP_INFORMATION_PANEL_KEY)
            }

            DOWNLOAD_PANEL_KEY -> {
                showPanelFragment(mDownloadPanelFragment, DOWNLOAD_PANEL_KEY)
            }

            else -> {
                Logger.d(TAG, "no dialog need reshow")
            }
        }
        //清除缓存
        qrCodeViewModel.qrcodeKey = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        Logger.d(TAG, "onDestroy $this")
        super.onDestroy()
    }

    override fun onDestroyView() {
        Logger.d(TAG, "onDestroyView $this")
        super.onDestroyView()
        // Removing the callback here stops hotspot events from reaching a fragment whose view is
        // gone.
        WifiAp.getInstance().removeCallback(mApCallback)
        StatisticsHelper.onEvent(requireContext(), "new_phone_qrcode_exit")
    }

    override fun onDetach() {
        Logger.d(TAG, "onDetach $this")
        super.onDetach()
    }

    /**
     * Rebuilds the texts for the current type without restarting the hotspot and hides the loading
     * view. If a panel is showing, the sheet is dismissed, removed immediately, and its key saved
     * before the activity is recreated.
     */
    override fun dispatchConfigurationChange(newConfig: Configuration) {
        super.dispatchConfigurationChange(newConfig)
        val oldPhoneType = receiveViewModel.oldPhoneTypeFlow.value
        // 切换主题、国际化等
        initContentAndImage(oldPhoneType, false)
        showQRImage(oldPhoneType, false)
        if (currentPanel?.second?.isVisible == true) {
            bottomSheetFragment?.run {
                dismiss()
                // `commitNowAllowingStateLoss` removes the sheet synchronously, even after state
                // is saved, so it is not restored automatically next to the copy that `initViews`
                // reopens.
                this@QRCodeFragment.childFragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss()
                qrCodeViewModel.qrcodeKey = currentPanel?.first
            }
        }
        // Recreation keeps the fragment-scoped view model, which is how the saved `qrcodeKey`
        // reaches the next `initViews`.
        ActivityCompat.recreate(requireActivity())
    }

    override fun onScreenChange() {
        Logger.d(TAG, "onScreenChange")
        super.onScreenChange()
    }

    /**
     * Applies the secondary neutral color and tips backgrounds to the layout of the current type.
     * The safe casts make this a no-op until that stub has been inflated.
     */
    override fun applyStatusBar() {
        super.applyStatusBar()
        val secondaryColor = COUIContextUtil.getAttrColor(requireContext(), com.oplus.sauaar.R.attr.couiColorSecondNeutral)
        when (receiveViewModel.oldPhoneTypeFlow.value) {
            OLD_PHONE_TYPE_IPHONE -> {
                val bindingIPhone = stubBinding as? QrcodeLayoutIphoneBinding
                bindingIPhone?.apply {
                    qrcodeTipsBackgroundIphone.background =
                        resources.getDrawable(R.drawable.qrcode_tips_background)
                    textViewQrcodeMethod1ContentIphone.setTextColor(secondaryColor)
                    textViewQrcodeMethod2ContentIphone.setTextColor(secondaryColor)
                }
            }

            OLD_PHONE_TYPE_ANDROID -> {
                (stubBinding as? QrcodeLayoutAndroidBinding)?.apply {
                    subTitle.setTextColor(secondaryColor)
                }
            }

            OLD_PHONE_TYPE_ANDROID_OTHER -> {
                (stubBinding as? QrcodeLayoutAndroidOtherBinding)?.apply {
                    qrcodeTipsContainerA.background =
                        resources.getDrawable(R.drawable.qrcode_tips_background)
                    tipsBackgroundOne.background =
                        resources.getDrawable(R.drawable.qrcode_tips_background)
                    textViewQrcodeMethod1Content.setTextColor(secondaryColor)
                    textViewQrcodeMethod2Content.setTextColor(secondaryColor)
                    textViewQrcodeMethod1TipsOs.setTextColor(secondaryColor)
                    textViewQrcodeMethod2TipsOs.setTextColor(secondaryColor)
                }
            }
        }
    }

    /**
     * The statistics event is recorded before the double-click check, so taps that `isDoubleClick`
     * rejects are still counted.
     */
    private fun onDownloadClick() {
        StatisticsHelper.onEvent(requireContext(), "qr_page_click_download")
        if (ViewUtils.isDoubleClick()) return
        showPanelFragment(mDownloadPanelFragment, DOWNLOAD_PANEL_KEY)
    }

    /**
     * Ignores null data and also ignores bitmaps arriving while `WifiAp` has no credentials. The
     * type inside the pair, not the current flow value, selects the target image view.
     */
    private fun onQrCodeBitmapChanged(qrBitmapData: Pair<Int, Bitmap>?) {
        qrBitmapData ?: return
        val (oldPhoneType, qrcodeBitmap) = qrBitmapData
        Logger.d(TAG, "intDataObserve qRCodeBitmap:$qrBitmapData")
        //加载二维信息时，热点信息为null
        if (WifiAp.getInstance().getApCredentials() == null) {
            Logger.d(TAG, "intDataObserve wifiApInfo is null")
            return
        }
        when (oldPhoneType) {
            // 手机：Android、iOS手机
            OLD_PHONE_TYPE_ANDROID -> {
                (stubBinding as? QrcodeLayoutAndroidBinding)?.qrcodeImage?.setImageBitmap(qrcodeBitmap)
            }

            OLD_PHONE_TYPE_IPHONE -> {
                (stubBinding as? QrcodeLayoutIphoneBinding)?.qrcodeImageIphone?.setImageBitmap(qrcodeBitmap)
            }

            OLD_PHONE_TYPE_ANDROID_OTHER -> {
                if (DeviceUtilCompat.getInstance().isRemotePackageAvailable()) {
                    (stubBinding as? QrcodeLayoutAndroidOtherBinding)?.qrcodeImageGooglePlay?.setImageBitmap(
                        qrcodeBitmap
                    )
                } else {
                    (stubBinding as? QrcodeLayoutAndroidOtherBinding)?.qrcodeImageOther?.setImageBitmap(
                        qrcodeBitmap
                    )
                }
            }

            else -> {
                Logger.w(TAG, "OldPhoneType not support：${oldPhoneType}")
            }
        }
    }

    /**
     * The boolean is passed straight to `showQRImage` as the loading-view visibility, so true
     * shows the loading view and hides the image.
     */
    private fun onLoadingStateChanged(loadingState: Pair<Int, Boolean>?) {
        loadingState ?: return
        val (oldPhoneType, isLoadingSuccess) = loadingState
        Logger.d(TAG, "intDataObserve loadingState:$loadingState")
        showQRImage(oldPhoneType, isLoadingSuccess)
    }

    /**
     * Exceptions from showing the panel are logged and swallowed, so a failed show leaves the
     * screen unchanged.
     */
    private fun onApInfoClick() {
        try {
            if (ViewUtils.isDoubleClick()) return
            showPanelFragment(mApInformationPanelFragment, AP_INFORMATION_PANEL_KEY)
        } catch (e: Exception) {
            Logger.w(TAG, "initIPhoneQRCodeView exception :" + e.message)
        }
    }

    override fun getLayoutId() = R.layout.fragment_qr_code

    override fun getMarginTopViewResIdArrayRelativeToAppBarHeight() =
        intArrayOf(R.id.qr_code_container_layout)

    override fun getShowAppBarLayout() = true

    override fun getToolbarType() = 0

    /**
     * 在 IO 线程创建迁移目录，完成后启动迁移
     */
    private fun initMigrationFolder() {
        // The folder is created on the IO dispatcher, and `startMigration` runs only after that
        // block returns, back on the main dispatcher.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val context = requireContext().applicationContext
                CloneUtils.createMigrationFolder(context)
            }
            RestoreServiceConnection.startMigration(requireContext().applicationContext)
        }
    }
}
