/*
 * Shows a screen telling the user that the two devices are incompatible, with recovery tips chosen
 * by this device's role and its capabilities. onCreate reads the role flag from the launch intent,
 * inflates the layout and fills it through updateTips; in the new-device role it also destroys the
 * WifiAp singleton. DeviceUtilCompat picks one of three layouts: export tips with a store link,
 * short tips without the ways, or a QR code for this app's store page. Retry returns to
 * MelsaRenMainActivity with clear-top and an extra asking it to open QR creation or capture; back
 * returns there only in the new-device role.
 */
package com.oplus.melsaren

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import com.google.zxing.client.android.QRCodeUtil
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.MelsaRenIncompatibleTipsLayoutBinding
import com.oplus.melsaren.connect.WifiAp
import com.realme.backuprestore.R
import app.backup.util2.DeviceFlags
import app.log.Logger

class MelsaRenIncompatibleTipsActivity : BaseStatusBarActivity() {

    /**
     * True when this device is the new phone; it picks the title, the tip strings, the retry extra
     * and the back behaviour.
     */
    private var isAsNewDevice = false

    private lateinit var binding: MelsaRenIncompatibleTipsLayoutBinding

    private val fusionFlag = if (DeviceFlags.isOxygenOs) 1 else 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // A null intent or a missing extra both give false, so the screen falls back to the
        // old-device role.
        isAsNewDevice = intent?.getBooleanExtra("key_is_as_new_device", false) ?: false
        Logger.info(TAG, "isAsNewDevice =$isAsNewDevice")
        // Must run before updateTips, because binding is lateinit and reading it earlier throws.
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.phone_clone_incompatible_tips_layout
        )
        updateTips()

        if (isAsNewDevice) {
            WifiAp.getInstance().destroy()
        }
    }

    override fun getToolbarType(): Int {
        return 4
    }

    override fun getToolbarTitle(): String {
        // The title names this device's own role.
        return getString(if (isAsNewDevice) R.string.phone_clone_new_phone else R.string.phone_clone_old_phone)
    }

    override fun getMarginTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        return intArrayOf(R.id.tips_title)
    }

    /**
     * CLEAR_TOP removes activities stacked above an existing MelsaRenMainActivity. The extra tells
     * it which flow to open: QR creation for the new device, capture for the old one. This screen
     * then finishes so it does not stay on the back stack.
     */
    private fun navigateToMain(view: View?) {
        val intent = Intent(this, MelsaRenMainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (isAsNewDevice) {
            intent.putExtra("direct_intent_create_qr_code", true)
        } else {
            intent.putExtra("direct_intent_create_capture", true)
        }
        startActivity(intent)
        overridePendingTransition(
            R.anim.activity_close_slide_enter,
            com.oplus.sauaar.R.anim.coui_close_slide_exit
        )
        finish()
    }

    /**
     * Three exclusive branches, checked in order. An available remote package takes priority over
     * the tablet check, and the QR code appears only when neither holds.
     */
    private fun updateTips() {
        val localBinding = binding
        localBinding.retryButton.setOnClickListener {
            navigateToMain(it)
        }
        val deviceUtilCompat = DeviceUtilCompat.getInstance()
        if (deviceUtilCompat.isRemotePackageAvailable()) {
            localBinding.exportTipsLayout.root.visibility = View.VISIBLE
            localBinding.exportTipsLayout.tipsWay1.visibility = View.VISIBLE
            localBinding.exportTipsLayout.tipsWay2.visibility = View.VISIBLE

            // The tips describe the other device, so the new-device role uses the old_phone
            // strings and the old-device role uses the new_phone ones.
            if (isAsNewDevice) {
                localBinding.exportTipsLayout.tipsTitle.setText(R.string.old_phone_clone_not_support_fusion_tips_title)
                localBinding.exportTipsLayout.tipsSummary.setText(R.string.old_phone_clone_not_support_fusion_tips_summary)
            } else {
                localBinding.exportTipsLayout.tipsTitle.setText(R.string.new_phone_clone_not_support_fusion_tips_title)
                localBinding.exportTipsLayout.tipsSummary.setText(R.string.new_phone_clone_not_support_fusion_tips_summary)
            }
            // Appends the store details link for this app's packageName on a new line after the
            // localized way-2 text.
            val way2Text = getString(R.string.phone_clone_not_support_fusion_tips_way2) +
                    "\nhttps://play.google.com/store/apps/details?id=" + packageName
            localBinding.exportTipsLayout.tipsWay2.text = way2Text
        } else if (deviceUtilCompat.isTabletLayoutAllowed()) {
            localBinding.exportTipsLayout.root.visibility = View.VISIBLE
            localBinding.exportTipsLayout.tipsWay1.visibility = View.GONE
            localBinding.exportTipsLayout.tipsWay2.visibility = View.GONE
            localBinding.exportTipsLayout.tipsTitle.setText(R.string.new_phone_clone_not_support_fusion_tips_title)
            localBinding.exportTipsLayout.tipsSummary.setText(R.string.new_phone_clone_not_support_fusion_tips_summary)
        } else {
            // 显示二维码
            localBinding.qrcodeTipsLayout.root.visibility = View.VISIBLE
            localBinding.qrcodeTipsLayout.qrcodeImage.visibility = View.VISIBLE
            localBinding.qrcodeTipsLayout.tipsTitleText.setText(R.string.phone_clone_connect_failed_title)
            localBinding.qrcodeTipsLayout.tipsSummaryText.setText(
                if (isAsNewDevice) R.string.old_device_version_not_support_fusion_tips else R.string.new_device_version_not_support_fusion_tips
            )
            val qrcodeImage = localBinding.qrcodeTipsLayout.qrcodeImage
            loadQrCode(qrcodeImage)
        }
    }

    /**
     * Draws the QR code only if this app's own package info can be read. On NameNotFoundException
     * it logs the error and leaves the image empty.
     */
    private fun loadQrCode(qrcodeImage: ImageView) {
        val text = StringBuilder()
        val packageManager = packageManager
        val packageInfo: PackageInfo? = try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.w(TAG, "genQrContent error: ${e.message}")
            null
        }
        if (packageInfo != null) {
            val qrContent =
                text.append("https://play.google.com/store/apps/details?id=").append(packageName).toString()
            // The size comes from the op_qrcode_size dimension, truncated to whole pixels.
            val qrCode: Bitmap? = QRCodeUtil.createQRImage(
                this,
                qrContent,
                resources.getDimension(R.dimen.op_qrcode_size).toInt()
            )
            // A null bitmap leaves the image view as it was.
            if (qrCode != null) {
                qrcodeImage.setImageBitmap(qrCode)
            }
        }

    }

    /**
     * In the old-device role, back only finishes this screen. In the new-device role it first
     * restarts the main screen with clear-top and no extras.
     */
    override fun onBackPressed() {
        if (isAsNewDevice) {
            val intent = Intent(this, MelsaRenMainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            overridePendingTransition(
                R.anim.activity_close_slide_enter,
                com.oplus.sauaar.R.anim.coui_close_slide_exit
            )
        }
        // Finishes this activity in both roles.
        super.onBackPressed()
    }

    companion object {
        private const val TAG = "MelsaRenIncompatibleTipsActivity"
    }

}
