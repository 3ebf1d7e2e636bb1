package com.oplus.melsaren.activity

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.log.Logger
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.databinding.ActivityMelsaRenRestBinding
import com.oplus.melsaren.rest.RestScreenManager
import com.realme.backuprestore.R
import kotlinx.coroutines.launch
import restinfo.RestField
import restinfo.SettingItemWriter

/**
 * The rest screen the transfer page opens after the phone was left alone for a while: a quiet
 * page with the transfer's percent, titles and speed, fed by RestScreenManager. A touch anywhere
 * goes back to the transfer page. Extra "progress_type": the page that opened it.
 */
class MelsaRenRestActivity : BaseStatusBarActivity() {

    companion object {
        private const val TAG = "MelsaRenRestActivity"
        private const val STATE_UPDATE = 1
        private const val STATE_REST = 3
    }

    private lateinit var binding: ActivityMelsaRenRestBinding

    private val restListener = SettingItemWriter { state, fields -> onRestStateChanged(state, fields) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_phone_clone_rest)
        Logger.i(TAG, "onCreate, progressType:${intent.getIntExtra("progress_type", 0)}")
        binding.rootLayout.setOnClickListener { finish() }
        lifecycleScope.launch {
            RestScreenManager.getInstance().registerRestStatusListener(restListener, this@MelsaRenRestActivity)
        }
    }

    override fun onDestroy() {
        RestScreenManager.getInstance().unregisterRestStatusListener()
        super.onDestroy()
    }

    override fun getShowAppBarLayout(): Boolean = false

    private fun onRestStateChanged(state: Int, fields: Array<out RestField>) {
        Logger.d(TAG, "onRestStateChanged state:$state")
        when (state) {
            STATE_REST -> showPercent(0)
            STATE_UPDATE -> {
                // Fields in the order RestScreenManager sends them: percent, sub title, main
                // title, speed, cable state.
                showPercent(fields.getOrNull(0)?.getData() as? Int ?: 0)
                binding.headSubTitle.text = fields.getOrNull(1)?.getTitle()?.getTitle(this)
                binding.headMainTitle.text = fields.getOrNull(2)?.getTitle()?.getTitle(this)
                val speed = fields.getOrNull(3)?.getTitle()?.getTitle(this)
                binding.footTips.text = speed
                binding.footTips.visibility = if (speed.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    private fun showPercent(percent: Int) {
        binding.circleProgress.progress = percent
        binding.headProgressNum.text = percent.toString()
        binding.headProgressUnit.text = "%"
    }
}
