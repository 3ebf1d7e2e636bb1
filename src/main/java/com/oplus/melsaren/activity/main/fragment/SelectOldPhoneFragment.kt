package com.oplus.melsaren.activity.main.fragment

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.backup3.BackupGuideHelper
import app.log.Logger
import app.log.ViewUtils
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.databinding.SelectOldPhoneFragmentBinding
import com.oplus.backuprestore.databinding.ViewSelectOldPhoneCardBinding
import com.oplus.phoneclone.activity.main.viewmodel.MelsaRenViewModel
import com.oplus.phoneclone.activity.newphone.MelsaRenReceiveUIActivity
import com.realme.backuprestore.R

/**
 * Page 1 of the main screen on the new phone: the user tells which kind of phone the data comes
 * from (0 iPhone, 1 another Android phone, 2 a phone of this brand), then the receive screen opens
 * with that type and shows its QR code. Back returns to the role cards (page 0).
 */
class SelectOldPhoneFragment : BaseStatusBarFragment<SelectOldPhoneFragmentBinding>() {

    companion object {
        private const val TAG = "SelectOldPhoneFragment"
        const val OLD_PHONE_IPHONE = 0
        const val OLD_PHONE_ANDROID = 1
        const val OLD_PHONE_SAME_BRAND = 2
    }

    private val melsaRenViewModel: MelsaRenViewModel by activityViewModels()

    private var cardBinding: ViewSelectOldPhoneCardBinding? = null

    private val backCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                Logger.d(TAG, "handleOnBackPressed")
                melsaRenViewModel.setCurrentPageIndex(0)
            }
        }
    }

    override fun getBackPressCallback(): OnBackPressedCallback = backCallback

    override fun getLayoutId(): Int = R.layout.select_old_phone_fragment

    override fun initViews(savedInstanceState: Bundle?) {
        cardBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.view_select_old_phone_card,
            binding.selectCardLayout,
            true
        )
        cardBinding?.apply {
            selectOplus.setOnClickListener { onOldPhoneTypeSelected(OLD_PHONE_SAME_BRAND) }
            selectAndroid.setOnClickListener { onOldPhoneTypeSelected(OLD_PHONE_ANDROID) }
            selectIphone.setOnClickListener { onOldPhoneTypeSelected(OLD_PHONE_IPHONE) }
            selectCloud.setOnClickListener {
                if (!ViewUtils.isDoubleClick()) {
                    Logger.i(TAG, "cloud onClick")
                    BackupGuideHelper.startGuide(requireContext(), "phone_clone", false)
                }
            }
        }
        melsaRenViewModel.pageIndex.observe(viewLifecycleOwner) {
            // Back goes to the role cards only while this page is the one shown.
            backCallback.isEnabled = it == 1
        }
        // A direct start (retry, or an intent asking for the QR page) posts the old phone type.
        melsaRenViewModel.integerEvent.observe(viewLifecycleOwner) {
            openReceivePage(it)
        }
    }

    private fun onOldPhoneTypeSelected(type: Int) {
        if (ViewUtils.isDoubleClick()) {
            return
        }
        Logger.i(TAG, "onOldPhoneTypeSelected type:$type")
        openReceivePage(type)
    }

    private fun openReceivePage(type: Int) {
        val intent = Intent(requireContext(), MelsaRenReceiveUIActivity::class.java)
        intent.putExtra("old_phone_type", type)
        startActivity(intent)
        requireActivity().overridePendingTransition(
            R.anim.activity_open_slide_enter,
            R.anim.activity_open_slide_exit
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cardBinding = null
    }
}
