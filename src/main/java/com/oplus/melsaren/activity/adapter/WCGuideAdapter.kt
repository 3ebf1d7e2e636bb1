/*
 * Runs a swipeable guide screen with four cards. Its animations come from asset folders chosen by
 * language and dark mode. The constructor binds views and reads size limits from the activity.
 * `initView` then loads five animation views and fills the pager. Pager callbacks fade and resize
 * views while a page is dragged. When scrolling stops, a delayed `playAnimation` call plays the
 * current page's animation and schedules itself again. Page p plays animation slot p+1, and page 0
 * also plays slot 0. `pauseAnimation`, `cancelAutoPlay` and `release` stop that chain.
 */
package com.oplus.melsaren.activity.adapter

import android.app.Activity
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.log.Logger
import app.pager.ViewListPagerAdapter
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.indicator.COUIPageIndicator
import com.oplus.anim.EffectiveAnimationView
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.melsaren.widget.CarouselViewPager
import com.oplus.melsaren.widget.OplusViewPager
import com.realme.backuprestore.R
import java.util.ArrayList
import java.util.Locale
import java.util.TimerTask

class WCGuideAdapter(
    private val activity: Activity
) : OplusViewPager.OnPageChangeListener {
    /**
     * The pending delayed call to `playAnimation`. `playAnimation`, `startAutoPlay`,
     * `pauseAnimation`, `cancelAutoPlay` and `release` cancel it first, but the idle branch of
     * `onPageScrollStateChanged` overwrites it directly.
     */
    private var autoPlayTask: TimerTask? = null

    /**
     * Set in `onPageSelected`. `cancelPrevious` reads `previousPageIndex` to rewind the animation
     * of the page just left.
     */
    private var currentPageIndex = 0
    private var previousPageIndex = 0
    private var animation4Image: ImageView
    private var p1LeftLayout: LinearLayout
    private var p1RightLayout: LinearLayout
    private var p1RightContainer: RelativeLayout
    private var p1RightLabel: COUIButton

    private val pageIndicator: COUIPageIndicator
    private var viewPager: CarouselViewPager? = null
    private val cards: MutableList<View?> = ArrayList()
    /**
     * Indexed by animation slot 0..4, not by page. Slots 0..3 come from the activity layout; slot
     * 4 lives inside the last card.
     */
    private val animationViews: Array<EffectiveAnimationView?> = arrayOfNulls(TOTAL_PAGES)
    private var layoutInflater: LayoutInflater? = null

    /**
     * Ids for slots 0..3 are found in the activity. The fifth id is found only inside the inflated
     * last card.
     */
    private val animationResIds = arrayOf(
        R.id.w_guide_animation_1,
        R.id.w_guide_animation_2,
        R.id.w_guide_animation_3,
        R.id.w_guide_animation_4,
        R.id.w_guide_animation_5
    )

    /**
     * One title string per card, in card order.
     */
    private val stepTextIds = arrayOf(
        R.string.wechat_migrate_guide_step1,
        R.string.wechat_migrate_guide_step2,
        R.string.wechat_migrate_guide_step3,
        R.string.wechat_migrate_guide_step4
    )

    /**
     * Folder names under `anim/<lang>-<mode>/`, indexed the same way as `animationResIds` and
     * `animationViews`.
     */
    private val animationNames = arrayOf(
        "w_p1_new",
        "w_p1_old",
        "w_p2",
        "w_p3",
        "w_p4"
    )

    /**
     * Bounds for the right container's size. It grows from min to max while leaving page 0 and
     * shrinks back while leaving page 2.
     */
    private val minWidth: Int
    private val minHeight: Int
    private val maxWidth: Int
    private val maxHeight: Int
    private val p1Margin: Int

    /**
     * Both flags are read once in the constructor. A later theme or locale change does not affect
     * asset paths for this instance.
     */
    private val darkMode: Boolean
    private val chineseLocale: Boolean

    init {
        Logger.d(TAG, "constructor create")
        viewPager = activity.findViewById<View>(R.id.w_guide_viewpager) as CarouselViewPager?
        pageIndicator = activity.findViewById<View>(R.id.w_guide_indicator) as COUIPageIndicator
        p1LeftLayout = activity.findViewById<View>(R.id.p1_left) as LinearLayout
        p1RightLayout = activity.findViewById<View>(R.id.p1_right) as LinearLayout
        p1RightContainer = activity.findViewById<View>(R.id.p1_right_container) as RelativeLayout
        animation4Image = activity.findViewById<View>(R.id.w_guide_animation_4_image) as ImageView
        p1RightLabel = activity.findViewById<View>(R.id.p1_right_label) as COUIButton

        minWidth = activity.resources.getDimensionPixelSize(R.dimen.w_lottie_width_min)
        minHeight = activity.resources.getDimensionPixelSize(R.dimen.w_lottie_height_min)
        maxWidth = activity.resources.getDimensionPixelSize(R.dimen.w_lottie_width_max)
        maxHeight = activity.resources.getDimensionPixelSize(R.dimen.w_lottie_height_max)
        p1Margin = activity.resources.getDimensionPixelSize(R.dimen.w_lottie_p1_margin)

        layoutInflater = LayoutInflater.from(activity)
        darkMode = isNightMode(activity)
        chineseLocale = isChineseLocale()
    }

    /**
     * Language codes starting with zh, bo or ug select the "cn" asset set; every other language
     * uses "en".
     */
    fun isChineseLocale(): Boolean {
        val language = Locale.getDefault().language
        Logger.d(TAG, language)
        return language.startsWith("zh") || language.startsWith("bo") || language.startsWith("ug")
    }

    /**
     * Fills `animationViews` before the pager gets its listener and adapter. The scroll and play
     * callbacks read those slots, so an early callback would see nulls.
     */
    fun initView() {
        Logger.d(TAG, "initView begin")

        Logger.d(TAG, "initView loadAnim 1, 2, 3, 4")
        for (i in 0 until CARD_COUNT) {
            loadAnimation(activity.findViewById<EffectiveAnimationView>(animationResIds[i]), i)
        }

        Logger.d(TAG, "initView loadViewPage")
        for (i in 0 until CARD_COUNT) {
            // The last card uses a separate layout that holds the fifth animation view, so only
            // this branch loads slot 4.
            if (i == CARD_COUNT - 1) {
                Logger.d(TAG, "initView loadAnim 5")
                val cardView = layoutInflater?.inflate(R.layout.wc_carousel_card_four, null)
                loadAnimation(
                    cardView?.findViewById<EffectiveAnimationView>(animationResIds[CARD_COUNT]),
                    CARD_COUNT
                )
                cardView?.findViewById<TextView>(R.id.w_guide_title)?.text =
                    activity.getText(stepTextIds[i])
                cards.add(cardView)
            } else {
                val cardView = layoutInflater?.inflate(R.layout.wc_carousel_card, null)
                cardView?.findViewById<TextView>(R.id.w_guide_title)?.text =
                    activity.getText(stepTextIds[i])
                cards.add(cardView)
            }
        }

        // With four cards, a limit of three keeps every card alive, so the fifth animation view
        // inside the last card stays attached.
        viewPager?.setOffscreenPageLimit(CARD_COUNT - 1)
        viewPager?.setOnPageChangeListener(this)
        viewPager?.setAdapter(ViewListPagerAdapter(cards))
        pageIndicator.setDotsCount(CARD_COUNT)
        // Tapping a dot jumps the pager to that page and triggers the normal selection and scroll
        // callbacks.
        pageIndicator.setOnDotClickListener { viewPager?.setCurrentItem(it) }

        Logger.d(TAG, "initView end")
    }

    fun loadAnimation(animationView: EffectiveAnimationView?, index: Int) {
        // For example, Chinese locale, dark mode and index 2 give `anim/cn-dark/w_p2/data.json`
        // and `anim/cn-dark/w_p2/images`.
        val lang = if (chineseLocale) "cn" else "en"
        val mode = if (darkMode) "dark" else "normal"

        val imageFolder = "anim/$lang-$mode/${animationNames[index]}/images"
        val jsonPath = "anim/$lang-$mode/${animationNames[index]}/data.json"

        animationView?.apply {
            setImageAssetsFolder(imageFolder)
            setAnimation(jsonPath)
            // Each animation plays once. Any replay comes from the timer chain in `playAnimation`.
            setRepeatCount(0)
        }
        // The slot is overwritten even when the view is null, which turns later play calls for
        // that slot into no-ops.
        animationViews[index] = animationView
    }

    fun cancelAutoPlay() {
        Logger.d(TAG, "cancel, currentPageIndex: $currentPageIndex")
        autoPlayTask?.cancel()
        // Only the shared slot 0 is cancelled here, and only while page 0 is current. The current
        // page's own animation keeps its state.
        if (currentPageIndex + 1 < TOTAL_PAGES && currentPageIndex == 0) {
            animationViews[0]?.cancelAnimation()
        }
    }

    fun cancelPrevious() {
        Logger.d(TAG, "cancelPrevious, previousPageIndex: $previousPageIndex")
        // Rewinds the animation of the page just left to frame 0, so it starts from the beginning
        // when that page is shown again. Leaving page 0 rewinds slot 0 as well.
        if (previousPageIndex + 1 < TOTAL_PAGES) {
            animationViews[previousPageIndex + 1]?.setProgress(0f)
            animationViews[previousPageIndex + 1]?.cancelAnimation()

            if (previousPageIndex == 0) {
                animationViews[0]?.setProgress(0f)
                animationViews[0]?.cancelAnimation()
            }
        }
    }

    /**
     * After this call the adapter cannot restart. The pager and inflater are null and every slot
     * is empty, so later play and pause calls do nothing.
     */
    fun release() {
        autoPlayTask?.cancel()
        viewPager?.removeAllViews()
        viewPager?.clearAnimation()
        viewPager?.setAdapter(null)
        cards.clear()
        for (i in 0 until TOTAL_PAGES) {
            animationViews[i]?.clearAnimation()
            animationViews[i]?.removeAllAnimatorListeners()
            animationViews[i] = null
        }
        layoutInflater = null
        viewPager = null
        autoPlayTask = null
    }

    fun pauseAnimation() {
        Logger.d(TAG, "pause, currentPageIndex: $currentPageIndex")
        autoPlayTask?.cancel()
        // This guard keeps slot `currentPageIndex + 1` within 0..4 for pages 0..3.
        if (currentPageIndex + 1 < TOTAL_PAGES) {
            if (currentPageIndex == 0) {
                animationViews[0]?.pauseAnimation()
            }
            animationViews[currentPageIndex + 1]?.pauseAnimation()
        }
    }

    fun playAnimation() {
        Logger.d(TAG, "play, currentPageIndex: $currentPageIndex")
        autoPlayTask?.cancel()
        if (currentPageIndex + 1 < TOTAL_PAGES) {
            if (currentPageIndex == 0) {
                animationViews[0]?.resumeAnimation()
            }
            animationViews[currentPageIndex + 1]?.resumeAnimation()

            // Schedules itself again after the animation's duration plus 2000 ms. For example, a
            // 3000 ms animation repeats the call after 5000 ms. A null view counts as duration 0,
            // which gives 2000 ms.
            autoPlayTask = TaskExecutorManager.runOnUIThreadBlockDelay(2000L + (animationViews[currentPageIndex + 1]?.getDuration() ?: 0L)
            ) { playAnimation() }
        }
    }

    /**
     * The first playback starts `DELAY_MS` (500 ms) after this call.
     */
    fun startAutoPlay() {
        autoPlayTask?.cancel()
        autoPlayTask = TaskExecutorManager.runOnUIThreadBlockDelay(DELAY_MS) { playAnimation() }
    }

    fun applyPage0Transition(positionOffset: Float) {
        // Opacities use the clamped value, while margins and sizes below use the raw offset. So at
        // offset 0.03 the opacities stay at their start values, but the layout has already begun
        // to move.
        val progress = clampProgress(positionOffset)

        animation4Image.alpha = 0f
        p1LeftLayout.visibility = View.VISIBLE
        p1LeftLayout.alpha = 1 - progress
        animationViews[1]?.alpha = 1 - progress
        // Cross-fades slot 1 into slot 2. At offset 0.5 the left layout, slot 1 and slot 2 are
        // each at opacity 0.5.
        animationViews[2]?.alpha = progress

        val leftParams = p1LeftLayout.layoutParams as LinearLayout.LayoutParams
        // Slides the left layout out by its own width. At offset 0.5 the start margin is minus
        // half the width.
        leftParams.marginStart = -(positionOffset * p1LeftLayout.width).toInt()
        p1LeftLayout.layoutParams = leftParams

        val rightParams = p1RightLayout.layoutParams as LinearLayout.LayoutParams
        // -2 is `LayoutParams.WRAP_CONTENT`.
        rightParams.width = -2
        // The end margin shrinks linearly from `p1Margin` at offset 0 to 0 at offset 1.
        rightParams.marginEnd = ((1 - positionOffset) * p1Margin).toInt()
        p1RightLayout.layoutParams = rightParams

        val containerParams = p1RightContainer.layoutParams as LinearLayout.LayoutParams
        // Linear growth: at offset 0.25 the width is `minWidth + (maxWidth - minWidth) / 4`.
        containerParams.width = minWidth + ((maxWidth - minWidth) * positionOffset).toInt()
        containerParams.height = minHeight + ((maxHeight - minHeight) * positionOffset).toInt()

        p1RightContainer.layoutParams = containerParams
    }

    /**
     * Between pages 1 and 2 only slot 2 fades into slot 3; layout is untouched.
     */
    fun applyPage1Transition(positionOffset: Float) {
        val progress = clampProgress(positionOffset)
        animation4Image.alpha = 0f

        animationViews[2]?.alpha = 1 - progress
        animationViews[3]?.alpha = progress
    }

    fun applyPage2Transition(positionOffset: Float) {
        val progress = clampProgress(positionOffset)

        // The left layout is hidden here. `applyPage0Transition` makes it visible again when
        // scrolling back toward page 0.
        p1LeftLayout.visibility = View.GONE

        var containerParams = p1RightContainer.layoutParams as LinearLayout.LayoutParams
        // This mirrors the growth on page 0, so at offset 1 the container is back to its min size.
        containerParams.width = maxWidth - ((maxWidth - minWidth) * positionOffset).toInt()
        containerParams.height =
            maxHeight - ((maxHeight - minHeight) * positionOffset).toInt()
        p1RightContainer.layoutParams = containerParams

        animationViews[3]?.alpha = 1 - progress
        // Slot 3 fades into a still image while the label fades out, as the pager reaches the last
        // card.
        animation4Image.alpha = progress
        p1RightLabel.alpha = 1 - progress
    }

    override fun onPageScrollStateChanged(state: Int) {
        Logger.i(TAG, "onPageScrollStateChanged, state: $state")
        pageIndicator.onPageScrollStateChanged(state)
        // The values are `ViewPager` scroll states: 0 is idle and 1 is dragging. Settling (2) only
        // forwards to the indicator.
        when (state) {
            // idle
            0 -> {
                cancelPrevious()
                // After scrolling settles, the page just left is rewound and playback of the
                // current page starts 500 ms later.
                autoPlayTask = TaskExecutorManager.runOnUIThreadBlockDelay(DELAY_MS) { playAnimation() }
            }
            // dragging
            1 -> pauseAnimation()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // Position 3 is the last card, and scrolling past it has no transition.
        when (position) {
            0 -> applyPage0Transition(positionOffset)
            1 -> applyPage1Transition(positionOffset)
            2 -> applyPage2Transition(positionOffset)
        }
    }

    override fun onPageSelected(position: Int) {
        Logger.i(TAG, "onPageSelected, position: $position")
        pageIndicator.onPageSelected(position)
        // `previousPageIndex` must be saved before `currentPageIndex` is overwritten; otherwise
        // `cancelPrevious` would rewind the newly selected page.
        previousPageIndex = currentPageIndex
        currentPageIndex = position
    }

    fun isNightMode(activity: Activity): Boolean {
        Logger.d(TAG, "updateUIMode")

        // The night bits are masked out of `uiMode` and compared with `UI_MODE_NIGHT_YES`, so "not
        // set" and "no" both count as light mode.
        val currentNightMode: Int =
            Configuration(activity.resources.configuration).uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Snaps values within 0.05 of either end, so 0.97 becomes 1.0 and 0.04 becomes 0.0. This lets
     * fades finish fully before the pager settles.
     */
    fun clampProgress(prog: Float): Float = when {
        prog < 0.05f -> 0.0f
        prog > 0.95f -> 1.0f
        else -> prog
    }

    companion object {
        private const val TAG = "WeChatGuideAdapter"
        /**
         * Five animation slots against four cards, because page 0 shows two animations side by
         * side.
         */
        private const val TOTAL_PAGES = 5
        private const val CARD_COUNT = 4
        private const val DELAY_MS = 500L
    }
}
