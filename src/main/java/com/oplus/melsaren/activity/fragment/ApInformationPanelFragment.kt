/*
 * Shows a bottom-sheet panel with the network name and key that WifiAp reports, so another device
 * can join the network by hand. initView inflates the panel layout into contentView and then calls
 * fillTexts. fillTexts looks up its views there, fills the two credential fields and sets the
 * title and subtitle texts. The OK button closes the enclosing sheet only when the parent fragment
 * is a COUIBottomSheetDialogFragment; otherwise the tap does nothing.
 */
package com.oplus.melsaren.activity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.extensions.setTextAndVisibility
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.melsaren.connect.WifiAp
import com.realme.backuprestore.R

/**
 * @Description SSID AND SHARE KEY DIALOG
 */
class ApInformationPanelFragment : COUIPanelFragment() {

    private fun fillTexts() {
        contentView?.apply {
            val apInfo = WifiAp.getInstance().getApCredentials()
            // When getApCredentials returns null, or one of its fields is null, the matching
            // TextView keeps whatever text the layout gives it.
            apInfo?.ssid?.apply {
                findViewById<TextView>(R.id.ssid)?.text = this
            }
            apInfo?.password?.apply {
                findViewById<TextView>(R.id.share_key)?.text = this
            }
            getString(R.string.phone_clone_ssid, "").apply {
                findViewById<TextView>(R.id.ssid_title)?.setTextAndVisibility(this)
            }
            getString(R.string.phone_clone_password, "").apply {
                findViewById<TextView>(R.id.password_title)?.setTextAndVisibility(this)
            }
            findViewById<TextView>(R.id.panel_title)?.setTextAndVisibility(getString(R.string.connect_manually))
            findViewById<TextView>(R.id.panel_subtitle)?.setTextAndVisibility(getString(R.string.select_wlan_list))
        }
    }

    override fun initView(view: View?) {
        val contentRoot =
            LayoutInflater.from(requireContext()).inflate(R.layout.manually_connect_panel_layout, null, false) as View
        (contentView as? ViewGroup)?.addView(contentRoot)

        // This call must follow addView, because before that contentView holds none of the
        // looked-up views and each findViewById would return null.
        fillTexts()

        contentView.findViewById<COUIButton>(R.id.button_ok)?.setOnClickListener {
            (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
        }
        // The drag handle is hidden but still takes its space, because an INVISIBLE view is still
        // measured.
        dragView.visibility = View.INVISIBLE
        view?.setBackgroundColor(
            COUIContextUtil.getAttrColor(requireContext(), com.oplus.sauaar.R.attr.couiColorBackgroundWithCard)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
