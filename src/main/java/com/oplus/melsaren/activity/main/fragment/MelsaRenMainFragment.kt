/*
 * Main selection screen: it shows the old-phone and new-phone cards (or a single third card when
 * the tablet layout is allowed), plays a Lottie animation in the content frame and follows the
 * shared view model's page and selection events. initViews builds the cards, inflates the
 * animation and then starts observing. When permission is not granted, the card layout slides out
 * while the tips fade. backCallback serves as a flag during that slide: still enabled at the end
 * moves to page 1, cleared by a back press restores the tips. Window focus and hidden-state
 * changes pause, resume, cancel or replay the animation.
 */
package com.oplus.melsaren.activity.main.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.airbnb.lottie.LottieAnimationView
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.phoneclone.activity.main.fragment.BaseMainFragment
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.MelsaRenMainFragmentBinding
import com.oplus.backuprestore.databinding.ViewMainPageAnimLayoutBinding
import com.oplus.backuprestore.databinding.ViewSoftCandyCardBinding
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.melsaren.activity.question.QuestionActivity
import com.realme.backuprestore.R
import app.backup.util.StatisticsHelper
import app.backup.util2.AnimationLayoutUtils
import app.log.Logger
import app.log.ScreenUtil
import app.log.SystemBarStyler
import app.log.ViewUtils

/**
 * The binding type comes from the generic parameter, but the layout actually inflated is whatever
 * getLayoutId returns.
 */
class MelsaRenMainFragment : BaseMainFragment<MelsaRenMainFragmentBinding>() {

    /**
     * Control points x1, y1, x2, y2 of the cubic Bézier PathInterpolator built in
     * onPermissionNotGranted, read by index 0 to 3.
     */
    private val interpolatorValues = floatArrayOf(0.3f, 0f, 0.1f, 1f)

    /**
     * Replaced on every initCandyCards call, so it always points at the most recently inflated
     * card set.
     */
    private var cardBinding: ViewSoftCandyCardBinding? = null

    /**
     * True only when the fragment is rebuilt from a Bundle written by onSaveInstanceState, because
     * that Bundle always stores true.
     */
    private var isRecreated = false

    /**
     * Lazy, so requireContext runs on first use in onPermissionNotGranted, when the fragment is
     * attached, and the same Animation and listener are reused after that.
     */
    private val mainAnimation by lazy {
        AnimationUtils.loadAnimation(requireContext(), R.anim.layout_exit_bottom).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    Logger.d(TAG, "setCurrentPageIndex onAnimationStart")
                    // Enabling the callback at the start means a back press during the slide is
                    // consumed by backCallback, which clears the flag checked in onAnimationEnd.
                    backCallback.isEnabled = true
                }

                override fun onAnimationEnd(animation: Animation?) {
                    Logger.d(TAG, "setCurrentPageIndex onAnimationEnd")
                    // Still enabled means no back press came during the slide, so the screen moves
                    // to page 1; otherwise it stays on this page and undoes the fade started in
                    // onPermissionNotGranted.
                    if (backCallback.isEnabled) {
                        backCallback.isEnabled = false
                        melsaRenViewModel.setCurrentPageIndex(1)
                    } else {
                        resetTipsAlpha()
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {}

            })
        }
    }

    /**
     * The constructor passes true, but apply turns it off at once, so it is active only between
     * the start and end of mainAnimation; handling a back press just disables it again.
     */
    private val backCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backCallback.isEnabled = false
            }

        }.apply {
            isEnabled = false
        }
    }

    private var mainPageAnimBinding: ViewMainPageAnimLayoutBinding? = null
    /**
     * Points at the view inside the latest mainPageAnimBinding; addMainPageAnimation reassigns it
     * each time it inflates a new layout.
     */
    private var mainPageAnimView: LottieAnimationView? = null
    // 重新获得焦点时是否需要恢复主页动画
    private var animationPaused = false
    // 窗口焦点变化时暂停/恢复主页动画
    private val windowFocusListener =
        android.view.ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            Logger.d(TAG, "OnWindowFocusChangeListener: hasFocus=$hasFocus")
            if (hasFocus) {
                if (animationPaused) {
                    // The resume is delayed by 200 ms on the UI thread; animationPaused is not
                    // cleared here and stays true until the Lottie end callback runs.
                    TaskExecutorManager.runOnUIThreadBlockDelay(200L) {
                        // 恢复动画
                        mainPageAnimView?.resumeAnimation()
                    }
                    Logger.d(TAG, "OnWindowFocusChangeListener: resumeAnimation")
                }
            } else {
                // On losing focus, pause only an animation that isAnimating reports as running, and record
                // it so the focus-regained branch knows to resume it.
                mainPageAnimView?.run {
                    if (isAnimating) {
                        pauseAnimation()
                        animationPaused = true
                        Logger.d(TAG, "OnWindowFocusChangeListener: pauseAnimation")
                    }
                }
            }
        }

    override fun getBackPressCallback(): OnBackPressedCallback = backCallback

    override fun getLayoutId(): Int = R.layout.phone_clone_main_fragment


    /**
     * Cards and animation are built before the observers are registered, so an event that arrives
     * at once finds the views in place.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        Logger.i(TAG, "initView")
        initCandyCards()
        addMainPageAnimation()
        initViewModel()
    }

    private fun initViewModel() {
        with(melsaRenViewModel) {
            // 回到首页时重置提示、卡片和主页动画
            switchedPageEvent.observe(viewLifecycleOwner) {
                Logger.d(TAG, "updateCurrentPageEvent index = $it")
                // Index 0 is a return to this page: tips, card title layout and animation are
                // restored, and the frame is emptied first because addMainPageAnimation attaches
                // another child to it.
                if (it == 0) {
                    resetTipsAlpha()
                    resetCardDivision()
                    binding.contentFrame.removeAllViews()
                    addMainPageAnimation()
                }
            }

            // true routes to onNewPhoneSelected, and false to openOldPhone rather than the
            // onOldPhoneSelected that the card clicks use.
            booleanEvent.observe(viewLifecycleOwner) {
                when (it) {
                    true -> onNewPhoneSelected()
                    false -> openOldPhone()
                }
            }
        }
    }

    /**
     * Inflates with attachToParent true, so each call adds another child to contentFrame; callers
     * that rebuild clear the frame first.
     */
    private fun addMainPageAnimation() {
        mainPageAnimBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.view_main_page_anim_layout,
            binding.contentFrame,
            true
        )
        mainPageAnimBinding?.let {
            AnimationLayoutUtils.setAnimSizeAndMargin(it.mainPageAnimView, it.animFrame, context)
            // A new listener goes onto each newly inflated view, so the animationPaused updates
            // always follow the current view.
            mainPageAnimView = it.mainPageAnimView
            // 添加动画开始/结束监听
            mainPageAnimView?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Set at start so that a focus regain while the animation is between start and
                    // end triggers a resume, even if the focus-loss branch never paused it.
                    animationPaused = true
                    Logger.d(TAG, "onAnimationStart: main lottie animation start")
                }

                override fun onAnimationEnd(animation: Animator) {
                    animationPaused = false
                    Logger.d(TAG, "onAnimationEnd: main lottie animation end")
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            // 开始播放主页动画
            mainPageAnimView?.playAnimation()
        }
    }

    /**
     * Inflates into selectPhoneTypeLayout with attachToParent true, so a second call without
     * clearing that layout (as onScreenChange does) would add a second card set.
     */
    private fun initCandyCards() {
        cardBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.view_soft_candy_card,
            binding.selectPhoneTypeLayout,
            true
        )
        cardBinding?.oldPhoneCard?.apply {
            background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.main_fragment_old_card_bg
            )
            setOnClickListener {
                // The isDoubleClick check drops repeated taps so one selection does not trigger
                // twice.
                if (!ViewUtils.isDoubleClick()) {
                    Logger.i(TAG, "OldPhone onClick")
                    onOldPhoneSelected()
                }
            }
        }
        cardBinding?.newPhoneCard?.apply {
            background =
                ContextCompat.getDrawable(requireContext(), R.drawable.main_fragment_new_card_bg)
            setOnClickListener {
                if (!ViewUtils.isDoubleClick()) {
                    Logger.i(TAG, "NewPhone onClick")
                    onNewPhoneSelected()
                }
            }
        }

        // With the tablet layout allowed, both cards are hidden and only the third card is shown;
        // it takes the same old-phone path.
        if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            cardBinding?.newPhoneCard?.visibility = View.GONE
            cardBinding?.oldPhoneCard?.visibility = View.GONE
            cardBinding?.thirdPhoneCard?.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    if (!ViewUtils.isDoubleClick()) {
                        Logger.i(TAG, "ThirdPhone onClick")
                        onOldPhoneSelected()
                    }
                }
            }
        }
    }

    /**
     * The title sizing is deferred to a global layout listener because lineCount only reflects the
     * wrapped text once the views have been laid out.
     */
    private fun resetCardDivision() {
        Logger.d(TAG, "resetCardDivision")
        cardBinding?.apply {
            llCardContainer.viewTreeObserver.addOnGlobalLayoutListener(CardDivisionListener(this@apply, this@MelsaRenMainFragment))
        }
    }

    /**
     * A one-shot layout listener that gives both card titles the same top margin depending on
     * whether either title wraps.
     */
    class CardDivisionListener(private val binding: ViewSoftCandyCardBinding, private val fragment: MelsaRenMainFragment): ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing itself first makes each registration run exactly once, even though
            // requestLayout from the margin changes below causes another layout pass.
            binding.llCardContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val tvOldPhone = binding.tvOldPhone
            val tvNewPhone = binding.tvNewPhone
            ScreenUtil.setTextViewHeight(tvOldPhone, tvNewPhone)
            val margin: Int
            // 标题换行时使用另一种上边距
            if (binding.tvOldPhone.lineCount <= 1 && binding.tvNewPhone.lineCount <= 1) {
                margin = fragment.resources.getDimensionPixelOffset(R.dimen.select_card_title_margin_top)
            } else {
                margin = fragment.resources.getDimensionPixelOffset(R.dimen.select_card_multi_line_title_margin_top)
            }
            with (tvNewPhone) {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = margin
                // Assigning layoutParams back is what asks the view to lay out again with the new
                // margin.
                layoutParams = params
            }
            with (tvOldPhone) {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = margin
                layoutParams = params
            }
            ScreenUtil.setTextViewHeight(binding.tvOldPhoneSub, binding.tvNewPhoneSub)
        }
    }

    /**
     * Reverses the end state of the cross-fade in onPermissionNotGranted; summaryText stays
     * VISIBLE but becomes fully transparent again.
     */
    private fun resetTipsAlpha() {
        binding.summaryText.alpha = 0f
        binding.tvMainTips.alpha = 1f
        binding.tvSubTips.alpha = 1f
        binding.contentFrame.alpha = 1f
    }

    /**
     * Starts the slide-out on the card layout and, at the same moment, a cross-fade from the tips
     * and animation frame to the summary text.
     */
    override fun onPermissionNotGranted() {
        val animator = mainAnimation
        binding.selectPhoneTypeLayout.startAnimation(animator)
        binding.summaryText.apply {
            // alpha is set to 0 before the view is made visible so that it cannot flash at full
            // opacity before the fade-in starts.
            alpha = 0f
            visibility = View.VISIBLE
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(binding.tvMainTips, View.ALPHA, 1f, 0f),
            ObjectAnimator.ofFloat(binding.tvSubTips, View.ALPHA, 1f, 0f),
            ObjectAnimator.ofFloat(binding.contentFrame, View.ALPHA, 1f, 0f),
            ObjectAnimator.ofFloat(binding.summaryText, View.ALPHA, 0f, 1f)
        )
        // Duration in milliseconds, shorter than or independent of the layout_exit_bottom XML
        // animation, which drives the page switch.
        animatorSet.duration = 267
        animatorSet.interpolator = PathInterpolator(
            interpolatorValues[0],
            interpolatorValues[1],
            interpolatorValues[2],
            interpolatorValues[3]
        )
        animatorSet.start()
    }

    override fun onAppBarMeasured(appBarHeight: Int) {
        val originMarginsTop = resources.getDimensionPixelSize(
            R.dimen.secondary_page_big_title_top_padding
        )
        (binding.summaryText.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // Puts the summary text below the app bar, for example a 150 px bar plus a 40 px
            // padding gives a top margin of 190 px.
            val marginsTop = appBarHeight + originMarginsTop
            it.setMargins(it.leftMargin, marginsTop, it.rightMargin, it.bottomMargin)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // A missing Bundle or missing key both give false.
        isRecreated = savedInstanceState?.getBoolean(KEY_RECREATE_FRAGMENT, false) ?: false
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected overrides
        // would not be called.
        setHasOptionsMenu(true)
    }

    /**
     * Items are inflated into the binding's toolbar menu, not the menu passed in, and it is
     * cleared first so repeated calls do not add duplicate items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val toolbar = binding.appbarLayout.toolbar
        toolbar.apply {
            this.menu.clear()
            inflateMenu(R.menu.menu_setting)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the focus listener that onViewCreated registered; when view is null, nothing is
        // removed.
        view?.viewTreeObserver
            ?.let {
                Logger.d(TAG, "onDestroyView: removeOnWindowFocusChangeListener")
                it.removeOnWindowFocusChangeListener(windowFocusListener)
            }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Becoming visible restarts the animation. Hiding calls cancelAnimation() only when isAnimating reports it
            // running.
            mainPageAnimBinding?.mainPageAnimView?.playAnimation()
        } else {
            mainPageAnimBinding?.mainPageAnimView?.apply {
                if (isAnimating) {
                    cancelAnimation()
                }
            }
        }
        // 退出动画后提示文字未复位时恢复透明度
        if (binding.tvMainTips.alpha < 0.1f) {
            resetTipsAlpha()
        }
    }

    /**
     * Both known items return true even when starting the activity throws, because the exception
     * is only logged; all other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_help -> {
                try {
                    val intent = Intent(activity, QuestionActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                    val result = hashMapOf<String, String>()
                    result["intent_from"] = "1"
                    // The statistics event, with intent_from set to "1", is sent only after
                    // startActivity returns without an exception.
                    StatisticsHelper.onEvent(
                        context,
                        "phone_clone_enter_common_question_page",
                        result
                    )
                } catch (e: Exception) {
                    Logger.e(TAG, "e:$e")
                }
                return true
            }
            R.id.item_backup_restore -> {
                try {
                    val intent = Intent(activity, BackupRestoreMainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    // The slide transition is applied only when activity is non-null and
                    // startActivity has not thrown.
                    activity?.overridePendingTransition(
                        com.oplus.sauaar.R.anim.coui_open_slide_enter,
                        com.oplus.sauaar.R.anim.coui_open_slide_exit
                    )
                } catch (e: Exception) {
                    Logger.e(TAG, "e:$e")
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always true, so any rebuild from this Bundle sets isRecreated in onCreate.
        outState.putBoolean(KEY_RECREATE_FRAGMENT, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d(TAG, "onViewCreated")
        // When this returns false, the method exits here, so neither the insets listener nor the
        // window focus listener is registered, and onDestroyView then removes a listener that was
        // never added.
        if (!SystemBarStyler.shouldEnforceNavContrast()) {
            return
        }
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            val navBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            Logger.d(TAG, "onViewCreated setOnApplyWindowInsetsListener:$insets  navbar$navBar")
            val selectCandyCard = binding.selectPhoneTypeLayout
            val layoutParams: ViewGroup.MarginLayoutParams =
                selectCandyCard.layoutParams as ViewGroup.MarginLayoutParams
            // Lifts the cards above the navigation bar, for example a 48 px bar plus a 24 px
            // dimension gives a bottom margin of 72 px.
            layoutParams.bottomMargin =
                navBar.bottom + resources.getDimensionPixelOffset(
                    R.dimen.select_candy_card_margin_bottom
                )
            selectCandyCard.layoutParams = layoutParams
            // The insets go back unchanged.
            insets
        }

        val observer = view.viewTreeObserver ?: return
        Logger.d(TAG, "onViewCreated: addOnWindowFocusChangeListener")
        observer.addOnWindowFocusChangeListener(windowFocusListener)
    }

    /**
     * Rebuilds the screen for a new configuration: each container is cleared before its content is
     * inflated again, and the title sizing is scheduled on the new cards.
     */
    override fun onScreenChange() {
        super.onScreenChange()
        binding.selectPhoneTypeLayout.removeAllViews()
        initCandyCards()
        resetCardDivision()
        binding.contentFrame.removeAllViews()
        addMainPageAnimation()
        val marginStart =
            resources.getDimensionPixelOffset(R.dimen.main_page_title_margin_start)
        // The same start and end margin is applied to both tip texts, taken from the dimension for
        // the current configuration.
        ScreenUtil.setViewMarginStartEnd(binding.tvMainTips, marginStart, marginStart)
        ScreenUtil.setViewMarginStartEnd(binding.tvSubTips, marginStart, marginStart)
    }

    companion object {
        /**
         * Log tag passed to every Logger call in this class.
         */
        private const val TAG = "MelsaRenMainFragment-color"
        /**
         * Bundle key written in onSaveInstanceState and read in onCreate.
         */
        private const val KEY_RECREATE_FRAGMENT = "is_recreate_fragment"
    }
}
