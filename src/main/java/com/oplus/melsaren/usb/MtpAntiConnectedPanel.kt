/*
 * Turns MTP state changes into UI feedback: short toasts, dismissing or showing a dialog under a
 * caller-supplied ID, and building a bottom-sheet panel in two variants. showUIForMtpState is the
 * entry point. For newState 2 it gives DialogManager a factory lambda, which reaches createDialog
 * through createOldPhoneDialog or createNewPhoneDialog according to the ID. Nothing is stored
 * here; every call works only on the activity passed in.
 */
package com.oplus.melsaren.usb

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.extensions.showShortToast
import app.log.Logger
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.foundation.utils.DialogUtils
import com.realme.backuprestore.R

/**
 * mtp防误触面板
 */
class MtpAntiConnectedPanel {
    companion object {
        /**
         * newState selects the action, and oldState only changes which toast text is used.
         * progressType matters only for newState 4. A null mTPDialogID means no dialog is
         * dismissed or shown, but toasts still appear.
         */
        fun showUIForMtpState(
            activity: ComponentActivity,
            oldState: Int,
            newState: Int,
            mTPDialogID: Int?,
            progressType: Int
        ) {
            Logger.i(
                "MtpAntiConnectedPanel",
                "showUIForMtpState, oldState:$oldState newState:$newState progressType:$progressType"
            )
            when (newState) {
                0 -> {
                    activity.showShortToast(R.string.mtp_connected_tip)
                    mTPDialogID?.let {
                        DialogUtils.dismissDialog(activity, it)
                    }
                }

                // The toast appears only on a move from state 0, so a repeated 1 after 1 dismisses
                // the dialog silently.
                1 -> {
                    mTPDialogID?.let {
                        DialogUtils.dismissDialog(activity, it)
                    }
                    if (oldState == 0) {
                        // MTP断开提示
                        activity.showShortToast(R.string.mtp_disconnected_tip)
                    }
                }

                // The dialog is built only inside the lambda passed to DialogManager.showDialog.
                // ID 2062 gives the variant 0 panel, ID 2063 gives variant 1, and any other ID
                // makes the factory return null.
                2 -> {
                    mTPDialogID?.let { id ->
                        DialogManager.showDialog(activity, id) {
                            when (id) {
                                2062 -> createOldPhoneDialog(activity)
                                2063 -> createNewPhoneDialog(activity)
                                else -> null
                            }
                        }
                    }
                }

                // The dialog is dismissed first, whatever progressType is. For example,
                // progressType 3 with oldState 0 shows battery_low_new_phone_transfer_tip, while
                // oldState 1 shows battery_low_new_phone_enter_tip. A progressType other than 3 or
                // 4 shows no toast.
                4 -> {
                    mTPDialogID?.let {
                        DialogUtils.dismissDialog(activity, it)
                    }
                    when (progressType) {
                        3 -> {
                            activity.showShortToast(
                                if (oldState == 0) {
                                    R.string.battery_low_new_phone_transfer_tip
                                } else {
                                    R.string.battery_low_new_phone_enter_tip
                                }
                            )
                        }

                        4 -> {
                            activity.showShortToast(
                                if (oldState == 0) {
                                    R.string.battery_low_old_phone_transfer_tip
                                } else {
                                    R.string.battery_low_old_phone_enter_tip
                                }
                            )
                        }
                    }
                }

                else -> Logger.e("MtpAntiConnectedPanel", "showUIForMtpState unknown oldState:$oldState,newState:$newState")
            }
        }

        /**
         * Fixed variant 0, the same panel that dialog ID 2062 produces.
         */
        @JvmStatic
        fun createOldPhoneDialog(activity: Activity): COUIBottomSheetDialog {
            return createDialog(activity, 0)
        }

        @JvmStatic
        fun createNewPhoneDialog(activity: Activity): COUIBottomSheetDialog {
            return createDialog(activity, 1)
        }

        /**
         * oldOrNew 0 selects the old-phone text and image; any other value selects the new-phone
         * ones. Both variants fill the same text and image views of panel_anti_connected_tip.
         */
        fun createDialog(activity: Activity, oldOrNew: Int): COUIBottomSheetDialog {
            val dialog =
                COUIBottomSheetDialog(
                    activity,
                    com.oplus.sauaar.R.style.DefaultBottomSheetDialog
                )

            val root = activity.layoutInflater
                .inflate(R.layout.panel_anti_connected_tip, null)
            // The lookups below go through dialog.contentView, so the inflated layout is set
            // before any of them.
            dialog.setContentView(root)

            if (oldOrNew == 0) {
                val hintView = dialog.contentView.findViewById<TextView>(
                    R.id.tv_anti_connected_tip
                )
                // Safe calls mean a missing view is skipped quietly rather than failing the dialog
                // build.
                hintView?.setText(R.string.mtp_anti_connected_old_phone_tip)
                val bigHintImg = VectorDrawableCompat.create(
                    activity.resources,
                    R.drawable.ic_anti_connected_old_phone, activity.theme
                )
                val iv = dialog.contentView.findViewById<ImageView>(
                    R.id.iv_mtp_anti_connected
                )
                iv?.setImageDrawable(bigHintImg)
            } else {
                val hintView = dialog.contentView.findViewById<TextView>(
                    R.id.tv_anti_connected_tip
                )
                hintView?.setText(R.string.mtp_anti_connected_new_phone_tip)
                val bigHintImg = VectorDrawableCompat.create(
                    activity.resources,
                    R.drawable.ic_anti_connected_new_phone, activity.theme
                )
                val iv = dialog.contentView.findViewById<ImageView>(
                    R.id.iv_mtp_anti_connected
                )
                iv?.setImageDrawable(bigHintImg)
            }

            // The button's only job is to call dismiss(true) on this same dialog.
            dialog.contentView.findViewById<View>(
                R.id.btn_antiy_connected_i_know
            )?.setOnClickListener { dialog.dismiss(true) }

            // INVISIBLE hides the drag view but keeps its space in the layout, unlike GONE.
            dialog.dragableLinearLayout.dragView.visibility = View.INVISIBLE
            return dialog
        }
    }
}
