/*
 * Shows the common questions in an expandable list filled from QuestionViewModel's LiveData, and
 * can open one group on launch as the intent extras ask. setupViews wires up the adapter, a click
 * listener that reports an event when a collapsed group is opened, and the list observer, then
 * reads QUESTION_INDEX. If the list is not filled yet, that index waits in pendingExpandIndex
 * until the observer expands it. The need_expand_last_item extra expands a fixed group and scrolls
 * to it on data change while needExpandLastItem is set, and a task 500 ms later clears that flag.
 * The remaining overrides supply toolbar, navigation bar and padding settings to
 * FollowHandActivity.
 */
package com.oplus.melsaren.activity.question

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.coui.appcompat.rotateview.COUIRotateView
import com.oplus.backuprestore.common.base.FollowHandActivity
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.backuprestore.databinding.ActivityCommonQustionBinding
import com.oplus.melsaren.MelsaRenMainActivity
import app.backup.util.StatisticsHelper
import faq.QuestionAdapter
import faq.QuestionItem
import app.log.Logger
import app.log.ScreenUtil
import app.log.SystemBarStyler
import com.realme.backuprestore.R

class QuestionActivity : FollowHandActivity() {
    private val viewModel: QuestionViewModel by viewModels()
    /**
     * Set from the need_expand_last_item extra and cleared 500 ms later; scrollToGroup only
     * scrolls while it is true.
     */
    private var needExpandLastItem = false
    /**
     * Group index waiting for the list to be filled; 0 means nothing is pending, and the observer
     * resets it to 0 after expanding.
     */
    private var pendingExpandIndex = 0
    private val _toolbarTitle: String by lazy {
        getString(R.string.common_question)
    }

    private lateinit var mBinding: ActivityCommonQustionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch carrying isStartByFAQ=true sets the base class's isSkipToolbar; without the
        // extra it stays false.
        isSkipToolbar = intent.getBooleanExtra("isStartByFAQ", false)
        mBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_common_qustion
        )
        mBinding.lifecycleOwner = this
        setupViews()
        ScreenUtil.setKeepScreenOn(this, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Margins are recomputed on each configuration change this activity receives, just as they
        // are during setup.
        resetBottomAndTopMargin(mBinding.questionListView)
    }

    private fun setupViews() {
        val adapter = QuestionAdapter()
        mBinding.questionListView.apply {
            resetBottomAndTopMargin(this)
            setAdapter(adapter)
            setDivider(null)
            setGroupIndicator(null)
            setNestedScrollingEnabled(true)

            // Returning false leaves the expand or collapse to the list itself; isGroupExpanded
            // still gives the state before this click, so the event is reported only when a group
            // is being opened.
            setOnGroupClickListener { parent, v, groupPosition, id ->
                val rotateView = v.findViewById<COUIRotateView>(R.id.rotate_indicator)
                rotateView?.startRotateAnimation()
                if (!isGroupExpanded(groupPosition)) {
                    // 点击Item，并且此时不在展开状态，才进行FAQ统计上报
                    val map = hashMapOf<String, String>()
                    // The position is reported 1-based, so tapping group 0 sends "1".
                    map["question_title"] = (groupPosition + 1).toString()
                    StatisticsHelper.reportEvent(
                        this@QuestionActivity,
                        "phone_clone_common_question_expand",
                        map
                    )
                }

                false
            }
            // LiveData delivers the current list once the activity is started, which is after
            // onCreate has stored any pending index below; e.g. QUESTION_INDEX 3 arriving before
            // the data is expanded here, once, as the fourth group.
            viewModel.questionsLiveData.observe(this@QuestionActivity) { list ->
                updateQuestions(adapter, list)
                if (pendingExpandIndex > 0 && pendingExpandIndex < adapter.groupCount) {
                    Logger.d(TAG, "expandGroup index : $pendingExpandIndex")
                    expandGroup(pendingExpandIndex)
                    pendingExpandIndex = 0
                }
            }

            // 初始化展开标记
            needExpandLastItem = false

            // This return leaves setupViews, but the listener and observer above stay registered.
            if (intent == null) {
                return
            }

            // 从intent中 获取需要展开哪一条
            try {
                val index = intent.getIntExtra(
                    "QUESTION_INDEX",
                    0
                )
                // Index 0 is the extra's default, so the first group can never be opened this way.
                // adapter.groupCount may still be 0 here, so the index is kept and expanded once
                // the list arrives.
                if (index > 0 && index < adapter.groupCount) {
                    Logger.d(TAG, "expandGroup index : $index")
                    expandGroup(index)
                } else {
                    // Also stores 0 or an out-of-range index; the observer's range check ignores
                    // those.
                    pendingExpandIndex = index
                }

                // 从intent中获取是否需要展开最后一条
                needExpandLastItem =
                    intent.getBooleanExtra("need_expand_last_item", needExpandLastItem)
                if (needExpandLastItem) {
                    val questionExpandableListView = this
                    // Group positions are zero-based, so this is the eighth group.
                    val targetPosition = 7
                    Logger.d(TAG, "expandGroup targetPosition : $targetPosition")
                    // 展开目标条目
                    questionExpandableListView.expandGroup(targetPosition)

                    // After 500 ms the flag is cleared, so later data changes no longer scroll.
                    postDelayed({
                        resetExpandFlag(this@QuestionActivity)
                    }, 500)

                    // 数据变化后滚动到展开的条目
                    setDataChangedListener {
                        // Scrolls only while needExpandLastItem is still true.
                        scrollToGroup(this@QuestionActivity, questionExpandableListView, targetPosition)
                    }
                }
            } catch (e: Exception) {
                Logger.w(TAG, "expandGroup index from intent error :" + e.message)
            }
        }
    }

    public override fun getToolbarTitle(): String {
        return _toolbarTitle
    }

    override fun getToolbarType(): Int {
        return 1
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing MelsaRenMainActivity and finishes the
     * activities above it instead of stacking a new instance.
     */
    override fun dismissFollowHand() {
        val intent =
            Intent(this, MelsaRenMainActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
        startActivity(intent)
    }

    override fun getPaddingTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        return intArrayOf(
            R.id.question_list_view
        )
    }

    override fun getNavigationState(): NavigationState {
        // The navigation bar is transparent only where system bar tint is supported.
        return if (SystemBarStyler.supportsSystemBarTint()) {
            NavigationState.TRANSPARENT
        } else NavigationState.NORMAL
    }

    override fun updateListPadding(totalPaddingBottom: Int) {
        // Only the bottom padding changes; left, top and right keep their current values.
        mBinding.questionListView.setPadding(
            mBinding.questionListView.paddingLeft,
            mBinding.questionListView.paddingTop,
            mBinding.questionListView.paddingRight,
            totalPaddingBottom
        )
    }

    companion object {
        private const val TAG = "QuestionActivity"

        /** scroll to the assigned expand group. [index] the target group index to be scrolled */
        private fun scrollToGroup(
            activity: QuestionActivity,
            listView: QuestionExpandableListView,
            index: Int
        ) {
            // The flag check makes this do nothing once resetExpandFlag has run.
            if (activity.needExpandLastItem) {
                listView.setSelection(index)
            }
        }

        /** reset the expand group flag */
        private fun resetExpandFlag(activity: QuestionActivity) {
            activity.needExpandLastItem = false
        }

        /** refresh the adapter's data and notify group data change */
        private fun updateQuestions(adapter: QuestionAdapter, questions: List<QuestionItem>) {
            // The adapter's own list is refilled in place rather than replaced, then the adapter
            // is told to redraw.
            val questionsList = adapter.questionList
            questionsList.clear()
            questionsList.addAll(questions)
            adapter.notifyDataSetChanged()
        }
    }
}
