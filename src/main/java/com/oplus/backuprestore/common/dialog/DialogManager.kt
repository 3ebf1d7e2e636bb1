/*
 * Keeps track of dialogs by integer ID, with one manager per lifecycle owner held in a static map.
 * The companion functions are the entry points. They resolve an activity to itself, and a fragment
 * to its host activity plus its view lifecycle owner. They then get or create the manager for that
 * owner and delegate to it. A manager builds dialogs through caller-supplied providers against its
 * activity, stores them by ID, reuses or recreates them and dismisses them on request. On the
 * owner's destroy it dismisses what is still showing, forgets its dialogs and drops itself from
 * the static map.
 */
package com.oplus.backuprestore.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.window.embedding.SplitController
import app.extensions.isFinishingOrDestroyed
import app.log.Logger
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.theme.COUIThemeUtils
import com.oplus.backuprestore.common.R
import java.util.HashMap
import java.util.WeakHashMap

/**
 * The manager for dialog
 *
 * @property mActivity host activity
 * @param mLifecycleOwner host lifecycle owner
 */
class DialogManager private constructor(private val mActivity: ComponentActivity, private val mLifecycleOwner: LifecycleOwner) :
    LifecycleObserver, DefaultLifecycleObserver {

    /**
     * Dialogs of this manager by caller-chosen ID, at most one per ID. An entry is stored when a
     * provider returns a dialog, and removed on dismiss, on forced recreation or on destroy.
     */
    private val mDialogs: HashMap<Int, Dialog> = HashMap()

    /**
     * Registering here ties the manager to the owner, so onDestroy can clean up without any call
     * from the user of this class.
     */
    init {
        mLifecycleOwner.lifecycle.addObserver(this)
        Logger.debug(TAG, "DialogManager($this) create $mActivity")
    }

    companion object {
        private const val TAG = "DialogManager"

        /**
         * The key is the lifecycle owner, not the activity: for a fragment it is the fragment's
         * view lifecycle owner, so dialogs follow the fragment's view while using the activity as
         * their context.
         */
        private val sDialogManagerMap: WeakHashMap<LifecycleOwner, DialogManager> = WeakHashMap()

        @VisibleForTesting
        internal fun getDialogManager(activity: ComponentActivity, owner: LifecycleOwner): DialogManager {
            // An existing manager is reused as is, keeping the activity it was first created with.
            return sDialogManagerMap.getOrPut(owner) { DialogManager(activity, owner) }
        }

        fun <T : Dialog> showDialog(
            owner: LifecycleOwner,
            dialogID: Int,
            forceRecreate: Boolean = true,
            dialogProvider: (ComponentActivity) -> T?
        ): Boolean {
            // Returns false without calling the provider when the owner is neither an activity nor
            // a fragment, or when the fragment has no activity.
            when (owner) {
                is ComponentActivity -> {
                    Logger.debug(TAG, "show dialogID: $dialogID ComponentActivity: $owner")
                    // For an activity, the activity is both the dialogs' context and the map key.
                    return getDialogManager(owner, owner).showDialog(dialogID, dialogProvider, forceRecreate)
                }
                is Fragment -> {
                    owner.activity?.let {
                        Logger.debug(TAG, "show dialogID: $dialogID Fragment: $owner")
                        return getDialogManager(it, owner.viewLifecycleOwner).showDialog(
                            dialogID,
                            dialogProvider,
                            forceRecreate
                        )
                    }
                }
                else -> {
                    Logger.debug(TAG, "show dialogID: $dialogID owner: $owner not support")
                }
            }
            return false
        }

        /**
         * Same owner resolution as showDialog, but the provider returns a builder; the manager
         * creates the dialog from it, passing anchorView to create.
         */
        fun <T : COUIAlertDialogBuilder> showDialogWithBuilder(
            owner: LifecycleOwner,
            dialogID: Int,
            forceRecreate: Boolean = true,
            anchorView: View?,
            dialogProvider: (ComponentActivity) -> T?
        ): Boolean {
            when (owner) {
                is ComponentActivity -> {
                    Logger.debug(TAG, "show dialogID: $dialogID ComponentActivity: $owner")
                    return getDialogManager(owner, owner).showDialogWithBuilder(
                        dialogID,
                        dialogProvider,
                        forceRecreate,
                        anchorView
                    )
                }
                is Fragment -> {
                    owner.activity?.let {
                        Logger.debug(TAG, "show dialogID: $dialogID Fragment: $owner")
                        return getDialogManager(it, owner.viewLifecycleOwner).showDialogWithBuilder(
                            dialogID,
                            dialogProvider,
                            forceRecreate,
                            anchorView
                        )
                    }
                }
                else -> {
                    Logger.debug(TAG, "show dialogID: $dialogID owner: $owner not support")
                }
            }
            return false
        }

        fun dismissDialog(owner: LifecycleOwner, dialogID: Int, isPerformAnim: Boolean = true) {
            // Looks up the manager under the same key the show functions used; if none exists
            // nothing happens and no manager is created.
            val dialogManager = when (owner) {
                is Fragment -> {
                    sDialogManagerMap[owner.viewLifecycleOwner]
                }
                else -> {
                    sDialogManagerMap[owner]
                }
            }
            dialogManager?.dismissDialog(dialogID, isPerformAnim)
        }

        /**
         * False when no manager exists for the owner, which is also the case after the owner was
         * destroyed.
         */
        fun isDialogShowing(owner: LifecycleOwner, dialogID: Int): Boolean {
            val dialogManager = when (owner) {
                is Fragment -> {
                    sDialogManagerMap[owner.viewLifecycleOwner]
                }
                else -> {
                    sDialogManagerMap[owner]
                }
            } ?: return false
            return dialogManager.isDialogShowing(dialogID)
        }

        /**
         * 首先获取当前分屏状态
         *
         * @param context 上下文
         * @return 当前分屏状态
         */
        fun isActivityEmbedded2(context: Context): Boolean {
            return if (context is Activity) {
                isEmbedded(context)
            } else {
                if ((context as Any) is Fragment) {
                    isEmbedded((context as Fragment).requireActivity())
                } else {
                    false
                }
            }
        }

        /**
         * The window library here (1.0.0) tells the splits only to listeners; an activity can be
         * embedded only where splits are supported.
         */
        private fun isEmbedded(activity: Activity): Boolean = SplitController.getInstance().isSplitSupported()
    }

    /**
     * Bottom sheets close with the caller's animation choice and then drop the prefer width that
     * showDialog may have set; other dialogs get a plain dismiss. The entry is removed either way
     * and returned, or null comes back when no dialog is stored under the ID.
     */
    private fun dismissDialog(dialogID: Int, isPerformAnim: Boolean): Dialog? {
        val dialog = mDialogs[dialogID]
        var dismissDialog: Dialog? = null
        if (dialog != null) {
            Logger.debug(TAG, "dismiss dialogID: $dialogID")
            var bottomSheetDialog: COUIBottomSheetDialog? = null
            if (dialog is COUIBottomSheetDialog) {
                dismissDialog = dialog
                bottomSheetDialog = dialog
            }
            bottomSheetDialog?.dismiss(isPerformAnim)
            bottomSheetDialog?.delPreferWidth()
            if (dismissDialog == null) {
                dialog.dismiss()
            }
            dismissDialog = mDialogs.remove(dialogID)
        }
        return dismissDialog
    }

    /**
     * False for unknown IDs and for stored dialogs that were closed outside this manager and are
     * still kept.
     */
    private fun isDialogShowing(dialogID: Int): Boolean {
        val dialog = mDialogs[dialogID]
        return dialog != null && dialog.isShowing
    }

    private fun showDialog(
        dialogID: Int,
        dialogProvider: (ComponentActivity) -> Dialog?,
        forceRecreate: Boolean
    ): Boolean {
        val nowDialog = mDialogs[dialogID]
        // Already on screen: nothing is rebuilt, even with forceRecreate, and the provider is not
        // called.
        if (nowDialog != null && nowDialog.isShowing) {
            Logger.debug(TAG, "show dialogID: $dialogID, is showing")
            return true
        }
        Logger.debug(TAG, "show dialogID: $dialogID forceRecreate: $forceRecreate isExist:${mDialogs.contains(dialogID)}")
        // With forceRecreate the stored dialog is dismissed and forgotten, so the provider builds
        // a new one; otherwise a stored, hidden dialog is shown again without calling the
        // provider.
        if (forceRecreate) {
            mDialogs[dialogID]?.let {
                it.dismiss()
                mDialogs.remove(dialogID)
            }
        }
        var dialog = mDialogs[dialogID]
        if (dialog == null) {
            dialogProvider(mActivity)?.let {
                mDialogs[dialogID] = it
                dialog = it
            }
        }
        Logger.debug(TAG, "show dialogID: $dialog")
        dialog?.let { it ->
            val showingDialog = if (!it.isShowing && !mActivity.isFinishingOrDestroyed) it else null
            showingDialog?.let {
                Logger.debug(TAG, "show dialogID: $dialogID dialog: $it, begin show")
                it.show()
                (dialog as? COUIBottomSheetDialog)?.apply {
                    if (isActivityEmbedded2(mActivity)) {
                        setPreferWidth(700)
                        setBottomSheetDialogAnimatorListener(BottomSheetAnimatorListener(dialog!!))
                    }
                }
                // After show(), a dialog whose layout has an alertTitle view gets a bold title.
                it.findViewById<TextView>(R.id.alertTitle)?.paint?.isFakeBoldText = true
                return true
            }
        }
        return false
    }

    @VisibleForTesting
    fun showDialogWithBuilder(
        dialogID: Int,
        dialogProvider: (ComponentActivity) -> COUIAlertDialogBuilder?,
        forceRecreate: Boolean,
        view: View?
    ): Boolean {
        val nowDialog = mDialogs[dialogID]
        if (nowDialog != null && nowDialog.isShowing) {
            Logger.debug(TAG, "show dialogID: $dialogID, is showing")
            return true
        }
        Logger.debug(TAG, "show dialogID: $dialogID forceRecreate: $forceRecreate isExist:${mDialogs.contains(dialogID)}")
        if (forceRecreate) {
            mDialogs[dialogID]?.let {
                it.dismiss()
                mDialogs.remove(dialogID)
            }
        }
        // The provider runs on every call that gets past the showing check, before the stored
        // dialog is looked up; this builder is the one told to update after show.
        val builder = dialogProvider(mActivity)
        // In the embedded case the builder forces a changed screen width and restores it when the
        // dialog is dismissed.
        if (isActivityEmbedded2(mActivity)) {
            builder?.enforceChangeScreenWidth(700)
            builder?.setOnDismissListener { builder.restoreScreenWidth() }
        }
        var dialog = mDialogs[dialogID]

        if (dialog == null) {
            if (builder != null) {
                val createDialog: AlertDialog? = builder.create(view)
                dialog = createDialog
                if (createDialog != null) {
                    mDialogs[dialogID] = createDialog
                    // 该弹窗显示时设置中性按钮的文字颜色
                    if (dialogID == 2022) {
                        // The listener is attached before show() below, so it applies on the first
                        // display and on each later one.
                        createDialog.setOnShowListener {
                            createDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
                                COUIThemeUtils.getThemeAttrColor(
                                    mActivity,
                                    R.attr.couiBottomAlertDialogButtonTextColor
                                )
                            )
                        }
                    }
                }
            }
        }

        Logger.debug(TAG, "show dialogID: $dialog")
        dialog?.let { it ->
            val showingDialog = if (!it.isShowing && !mActivity.isFinishingOrDestroyed) it else null
            showingDialog?.let {
                Logger.debug(TAG, "show dialogID: $dialogID dialog: $it, begin show")
                it.show()
                // updateViewAfterShown runs only after show(), on the builder from this call.
                builder?.updateViewAfterShown()
                it.findViewById<TextView>(R.id.alertTitle)?.paint?.isFakeBoldText = true
                return true
            }
        }
        return false
    }

    /**
     * Logging only.
     */
    override fun onCreate(owner: LifecycleOwner) {
        Logger.debug(TAG, "DialogManager($this) onCreate, owner: $owner  sDialogManagerMap size: ${sDialogManagerMap.size}")
    }

    /**
     * The manager stops observing, closes what is still showing, forgets every dialog and leaves
     * the static map, so the next show for this owner creates a new manager.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Logger.debug(TAG, "DialogManager($this) onDestroy, owner: $owner")
        owner.lifecycle.removeObserver(this)
        // Bottom sheets close without animation and other dialogs get a plain dismiss; hidden
        // dialogs are only dropped by the clear below.
        mDialogs.values.filter { it.isShowing }
            .forEach {
                (it as? COUIBottomSheetDialog)?.let { bottomSheetDialog ->
                    bottomSheetDialog.dismiss(false)

                    return@forEach
                }
                it.dismiss()
            }
        mDialogs.clear()

        sDialogManagerMap.remove(owner)
    }
}
