/*
 * Shows a bottom-sheet panel with a QR code that encodes the download address from DebugFlags,
 * with the app icon passed in as its logo. onCreate builds this bitmap once and keeps it in
 * qrCodeBitmap. initView then inflates the layout, shows that bitmap, wires the OK button to
 * dismiss the parent sheet and sets the texts. If no activity is attached during onCreate, the
 * bitmap stays null and the image view shows nothing.
 */
package com.oplus.melsaren.activity.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.clone.filter.DebugFlags
import app.extensions.setTextAndVisibility
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.google.zxing.client.android.QRCodeUtil
import com.realme.backuprestore.R

/**
 * @Description DOWNLOAD QR CODE DIALOG
 */
class DownloadPanelFragment : COUIPanelFragment() {
    /**
     * Read once in onCreate and used only as the content encoded into the QR code.
     */
    private var androidDownloadAddress: String? = null
    /**
     * Null until onCreate runs, and it stays null when activity or the dimension lookup yields
     * null.
     */
    private var qrCodeBitmap: Bitmap? = null

    private fun fillTexts() {
        contentView?.apply {
            findViewById<TextView>(R.id.button_ok)?.setTextAndVisibility(getString(R.string.has_installed_phone_clone))
            findViewById<TextView>(R.id.panel_title)?.setTextAndVisibility(getString(R.string.phone_clone_install_title))
            findViewById<TextView>(R.id.panel_subtitle)?.setTextAndVisibility(getString(R.string.download_phone_clone_tips))
        }
    }

    override fun initView(view: View?) {
        val contentRoot =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.download_phone_clone_panel_layout, null, false) as View
        (contentView as? ViewGroup)?.addView(contentRoot)

        // This relies on onCreate having already filled qrCodeBitmap before the view is built.
        contentView?.findViewById<ImageView>(R.id.iv_download_android)?.setImageBitmap(qrCodeBitmap)
        contentView?.findViewById<COUIButton>(R.id.button_ok)?.setOnClickListener {
            (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
        }
        dragView.visibility = View.INVISIBLE
        view?.setBackgroundColor(
            COUIContextUtil.getAttrColor(requireContext(), com.oplus.sauaar.R.attr.couiColorBackgroundWithCard)
        )

        fillTexts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        androidDownloadAddress = DebugFlags.getDownloadAddress()
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_phone_clone_icon)
        qrCodeBitmap = drawable!!.let {
            // Renders the icon into a bitmap at its intrinsic pixel size. setBounds spans the
            // whole canvas, so a 96×96 icon fills the 96×96 bitmap exactly.
            val bitmap =
                Bitmap.createBitmap(it.intrinsicWidth, it.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            it.setBounds(0, 0, canvas.width, canvas.height)
            it.draw(canvas)
            // getDimension returns pixels as a Float, and toInt truncates it, so 240.75 gives a
            // 240-pixel QR image. The QR bitmap or null that this let produces becomes
            // qrCodeBitmap.
            activity?.resources?.getDimension(R.dimen.qrcode_panel_size)?.let { size ->
                QRCodeUtil.createQRLogoImage(
                    activity,
                    androidDownloadAddress,
                    bitmap,
                    size.toInt()
                )
            }
        }
    }
}
