/*
 * Runs a RecyclerView of guide cards that fade in on their first bind, expand or fold when tapped,
 * and, while expanded, play a carousel of EffectiveAnimationView pages inside a ViewPager.
 * Per-card data sits in arrays indexed by adapter position. The inflated carousel pages are cached
 * per position in carouselViews, so they are built only once. Taps go through VH.onCardClick,
 * which folds the previously clicked card with an "ExpandOrFold" payload and toggles the tapped
 * one; expanding schedules playCard. playCard resumes the current page and later posts a
 * "Carousel" payload, whose partial bind moves to the next page and calls playCard again. One
 * shared playTask carries this loop.
 */
package com.oplus.melsaren.activity.adapter

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import carousel.CarouselPagerAdapter
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.indicator.COUIPageIndicator
import com.coui.appcompat.rotateview.COUIRotateView
import com.oplus.anim.EffectiveAnimationView
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.melsaren.widget.CarouselViewPager
import com.oplus.melsaren.widget.OplusViewPager
import com.realme.backuprestore.R
import java.util.HashMap
import java.util.TimerTask
import app.log.Logger
import app.backup.util.StatisticsHelper

class GuideCardExpandableAdapter : RecyclerView.Adapter<GuideCardExpandableAdapter.VH>() {
    /**
     * Position of the card last tapped. onCardClick compares against it to fold the previous card,
     * and onPageSelected uses it to choose which cached pages to play or stop.
     */
    private var currentCard = 0
    private lateinit var context: Context
    private lateinit var titles: Array<String>
    private lateinit var subtitles: Array<String>
    /**
     * Per-position flag, set once the entrance animation has been started, so that rebinding a
     * recycled holder does not replay it.
     */
    private lateinit var cardShown: Array<Boolean>
    /**
     * Inflated carousel pages per position, filled by setupCarousel. playCard, expandOrFold and
     * the page listener look pages up by carouselIndex and check the list size first.
     */
    private lateinit var carouselViews: Array<MutableList<View?>>
    private lateinit var imageResIds: Array<Int>
    private lateinit var carouselCounts: Array<Int>
    private lateinit var animationPaths: Array<Array<String>?>
    private lateinit var darkAnimationPaths: Array<Array<String>?>
    private lateinit var carouselTitles: Array<Array<String>?>
    private var inflater: LayoutInflater? = null
    /**
     * The single pending delayed task for all cards. playCard, expandOrFold and onPageSelected
     * cancel it before storing a new one, so an earlier scheduled play or page advance is dropped.
     */
    private var playTask: TimerTask? = null
    private var allExpanded = false
    /**
     * Chooses darkAnimationPaths over animationPaths in setupCarousel and dims the card image in
     * applyCardStyle.
     */
    private var darkMode = false
    /**
     * Used by animateHeight for both the expand and fold height animations, so it must be
     * initialized before any card is tapped.
     */
    private lateinit var interpolator: PathInterpolator
    /**
     * Belongs to the adapter, so the 500 ms debounce in isClickAllowed applies across all holders
     * rather than per card.
     */
    private var lastClickTime: Long = 0

    /**
     * Runs on every full bind because holders are recycled. The colors are read from theme
     * attributes of the adapter's context, so they follow that context's theme.
     */
    fun applyCardStyle(vh: VH) {
        val context = this.context
        vh.foldLayout?.setBackgroundResource(R.drawable.corner_shape)
        val attrColor = COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorPrimaryNeutral)
        val attrColor2 = COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorSecondNeutral)
        vh.titleView?.setTextColor(attrColor2)
        vh.foldTitle?.setTextColor(attrColor)
        vh.subtitle?.setTextColor(attrColor2)
        vh.foldIndicator?.setImageResource(com.oplus.sauaar.R.drawable.coui_app_expander_close_default)
        if (this.darkMode) {
            vh.image?.alpha = 0.8f
        }
    }

    /**
     * Fades the view in from alpha 0 and slides it up from a dimension-based offset to 0, starting
     * after j ms. An i of -1 marks the section title, which uses the title offset and shorter
     * timings: 200 ms alpha and 417 ms translation, against 280 ms and 460 ms for cards. The view
     * is made VISIBLE only when the alpha animation starts, so it keeps its earlier visibility
     * during the start delay.
     */
    fun showCard(view: View?, i: Int, j: Long) {
        Logger.logi("GuideCardExpandableAdapter", "showCard")
        val f =
            if (i == -1) {
                this.context.resources.getDimensionPixelSize(R.dimen.guide_card_translate_y_title)
                    .toFloat()
            } else {
                this.context.resources.getDimensionPixelSize(R.dimen.guide_card_translate_y)
                    .toFloat()
            }
        var j2: Long = 280
        var j3: Long = 460
        if (i == -1) {
            j3 = 417
            j2 = 200
        }
        val f2 = 0.0f
        val ofFloat = ObjectAnimator.ofFloat(view, "alpha", *floatArrayOf(0.0f, 1.0f))
        val ofFloat2 = ObjectAnimator.ofFloat(view, "translationY", *floatArrayOf(f, 0.0f))
        val interpolator = PathInterpolator(0.33f, f2, 0.67f, 1.0f)
        val interpolator2 = PathInterpolator(0.22f, 0.12f, f2, 1.0f)
        ofFloat.duration = j2
        ofFloat.interpolator = interpolator
        ofFloat2.duration = j3
        ofFloat2.interpolator = interpolator2
        val animatorSet = AnimatorSet()
        // Both animators start together; the longer translation decides when the set finishes.
        animatorSet.playTogether(ofFloat2, ofFloat)
        ofFloat.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                view?.visibility = View.VISIBLE
            }
        })
        animatorSet.startDelay = j
        animatorSet.start()
    }

    /**
     * Full bind: styles the card, starts its entrance animation on the first bind of that
     * position, fills the texts and image, attaches the tap listener and rebuilds the carousel
     * pager.
     */
    override fun onBindViewHolder(vh: VH, i: Int) {
        applyCardStyle(vh)
        if (this.allExpanded || this.cardShown[i]) {
            if (i == 0) {
                vh.titleView?.visibility = View.VISIBLE
            }
            vh.root?.visibility = View.VISIBLE
        }
        if (i == 0) {
            vh.titleView?.visibility = View.VISIBLE
        } else {
            vh.titleView?.visibility = View.GONE
        }
        // On the first bind of each position, card 0 animates its title and body at once, while
        // later cards are staggered by 30 ms per position; for example, position 3 starts after 90
        // ms.
        if (!this.cardShown[i]) {
            if (i == 0) {
                showCard(vh.titleView, -1, 0L)
                showCard(vh.root, i, 0L)
            } else {
                showCard(vh.root, i, i * 30.toLong())
            }
            // The flag is set as soon as the animation starts, so a quick rebind will not start it
            // a second time.
            this.cardShown[i] = true
        }
        vh.foldTitle?.text = this.titles[i]
        vh.subtitle?.text = this.subtitles[i]
        vh.image?.setImageDrawable(
            AppCompatResources.getDrawable(
                this.context,
                this.imageResIds[i]
            )
        )
        // foldLayout is the header tap target; setupCarousel attaches the same listener to every
        // carousel page.
        vh.bindClickListener(i, vh.foldLayout)
        setupCarousel(vh, i)
    }

    /**
     * Partial bind for payload updates. Only the last payload is read, and it must be a Bundle or
     * the cast throws. An "ExpandOrFold" value of false folds the card if it is expanded, and a
     * "Carousel" value of true moves to the next page. A non-empty payload list never falls
     * through to the full bind, so the texts and carousel are not rebuilt.
     */
    override fun onBindViewHolder(vh: VH, i: Int, list: List<Any?>) {
        if (list.isNotEmpty()) {
            val obj = list[list.size - 1] as Bundle
            val z = obj.getBoolean("ExpandOrFold", true)
            val z2 = obj.getBoolean("Carousel", false)
            if (vh.expanded && !z) {
                vh.expandOrFold(i, false)
            }
            // The page index wraps around: with 3 pages, index 2 moves to 0. A carouselCounts
            // entry of 0 would make the modulo throw.
            if (z2) {
                // Move to the next carousel page and play it after a short delay
                vh.carouselIndex =
                    (vh.carouselIndex + 1) % this.carouselCounts[i]
                vh.viewPager?.currentItem = vh.carouselIndex
                // playCard then schedules the next "Carousel" payload, so this branch and playCard
                // keep the carousel cycling.
                this.playTask = TaskExecutorManager.runOnUIThreadBlockDelay(600) { playCard(i, vh!!.carouselIndex) }
                return
            }
            return
        }
        onBindViewHolder(vh, i)
    }

    /**
     * Every holder uses the same layout, and the view type i is ignored.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): VH {
        return VH(
            LayoutInflater.from(this.context).inflate(
                R.layout.guide_card_layout,
                viewGroup,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // The card count follows titles. The other per-position arrays are indexed with the same
        // positions, so each needs at least this many entries.
        return this.titles.size
    }

    /**
     * Plays page i2 of card i. It cancels the pending task, returns if that page is not cached,
     * resumes the page's animation, and schedules a "Carousel" payload for card i after the
     * animation's duration plus 1000 ms; for example, a 3000 ms animation advances after 4000 ms.
     */
    fun playCard(i: Int, i2: Int) {
        Logger.logi("GuideCardExpandableAdapter", "play card: $i, carousel: $i2")
        val timerTask = this.playTask
        timerTask?.cancel()
        // Covers indexes past the cached pages, including a card whose pages were never inflated.
        if (this.carouselViews[i].size <= i2) {
            return
        }
        val view = this.carouselViews[i][i2]
        val effectiveAnimationView =
            view?.findViewById<View>(R.id.guide_animation) as EffectiveAnimationView?
        effectiveAnimationView?.resumeAnimation()
        if (effectiveAnimationView != null) {
            // When the animation has finished, ask the card to advance its carousel
            this.playTask = TaskExecutorManager.runOnUIThreadBlockDelay(effectiveAnimationView.duration + 1000) {
                val bundle = Bundle()
                bundle.putBoolean("Carousel", true)
                notifyItemChanged(i, bundle)
            }
        }
    }

    /**
     * Sets up the ViewPager for card i from the cached pages. Pages are inflated only when fewer
     * are cached than carouselCounts[i], so later binds reuse the same page views.
     */
    fun setupCarousel(vh: VH, i: Int) {
        // Only the first card shows the page indicator.
        if (i > 0) {
            vh.pageIndicator?.visibility = View.GONE
        }
        val size = this.carouselViews[i].size
        val intValue = this.carouselCounts[i]
        if (size < intValue) {
            // A partial list is discarded and rebuilt whole, so the pages stay in the same order
            // as the path and title arrays.
            this.carouselViews[i].clear()
            Logger.logi("GuideCardExpandableAdapter", "setCarouselPage: inflate card: $i")
            for (i2 in 0 until intValue) {
                val inflate = this.inflater?.inflate(R.layout.carousel_card, null as ViewGroup?)
                val effectiveAnimationView =
                    inflate?.findViewById<View>(R.id.guide_animation) as EffectiveAnimationView?
                effectiveAnimationView?.imageAssetsFolder
                // Dark or light paths are chosen when the pages are inflated; pages already cached
                // keep their paths if darkMode later changes.
                if (this.darkMode) {
                    effectiveAnimationView?.setAnimation(darkAnimationPaths[i]?.get(i2))
                } else {
                    effectiveAnimationView?.setAnimation(animationPaths[i]?.get(i2))
                }
                effectiveAnimationView?.repeatMode = 1
                // A repeatCount of 0 plays each animation once; the move to the next page comes
                // from playCard's timer, not from looping.
                effectiveAnimationView?.repeatCount = 0
                val textView = inflate?.findViewById<TextView>(R.id.carousel_title)
                textView?.text = carouselTitles[i]?.get(i2)
                textView?.setTextColor(
                    COUIContextUtil.getAttrColor(
                        this.context,
                        com.oplus.sauaar.R.attr.couiColorSecondNeutral
                    )
                )
                // Pages are inflated without a parent and kept in the adapter's cache, so they
                // outlive the recycling of holders.
                this.carouselViews[i].add(inflate)
            }
        }
        val size2 = this.carouselViews[i].size
        for (i3 in 0 until size2) {
            // Every page shares the holder's tap listener, so tapping a page toggles the card just
            // like tapping the header.
            vh.bindClickListener(i, this.carouselViews[i][i3])
        }
        vh.viewPager?.offscreenPageLimit = this.carouselCounts[i]
        // The listener keeps carouselIndex and the dots in step with swipes and restarts playback
        // on the new page.
        vh.viewPager?.setOnPageChangeListener(PageChangeListener(vh))
        // A new pager adapter is set on each full bind, wrapping the card's cached page list.
        vh.viewPager?.adapter = CarouselPagerAdapter(this.carouselViews[i])
        vh.pageIndicator?.setDotsCount(this.carouselCounts[i])
        // Tapping a dot moves the pager; the page listener's onPageSelected then plays that page.
        vh.pageIndicator?.setOnDotClickListener { i4: Int ->
            selectCarouselPage(vh!!, i4)
        }
    }

    fun selectCarouselPage(vh: VH, i: Int) {
        vh.viewPager?.currentItem = i
    }

    companion object {}

    /**
     * Holds one card's views along with its expand state and current carousel page. The adapter's
     * arrays, currentCard, playTask and lastClickTime are reached through the inner-class link.
     */
    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var heightAnimator: ValueAnimator? = null
        val root: RelativeLayout? = itemView.findViewById(R.id.root)
        val titleView: TextView? = itemView.findViewById(R.id.guide_small_title)
        val foldLayout: LinearLayout? = itemView.findViewById(R.id.card_fold)
        val subtitleLayout: LinearLayout? = itemView.findViewById(R.id.parent_subtitle_layout)
        val rightLayout: LinearLayout? = itemView.findViewById(R.id.parent_right_layout)
        val childLayout: LinearLayout? = itemView.findViewById(R.id.child_layout)
        val foldTitle: TextView? = itemView.findViewById(R.id.fold_guide_title)
        val subtitle: TextView? = itemView.findViewById(R.id.guide_subtitle)
        val image: ImageView? = itemView.findViewById(R.id.guide_image)
        val foldIndicator: COUIRotateView? = itemView.findViewById(R.id.fold_indicator)
        /**
         * Changed only by expand and fold, and set as their animations are built, so it holds the
         * target state while the height is still changing.
         */
        var expanded = false
            private set
        val viewPager: CarouselViewPager? = itemView.findViewById(R.id.guide_viewpager)
        val pageIndicator: COUIPageIndicator? = itemView.findViewById(R.id.page_indicator)
        /**
         * Index of the page shown in this holder's pager. onPageSelected and the "Carousel"
         * payload update it, and it is read to find which page to play or cancel.
         */
        var carouselIndex = 0
        private var clickListener: View.OnClickListener? = null
        /**
         * Position from the latest bindClickListener call; the shared listener reads it when the
         * tap happens.
         */
        private var clickPosition = 0

        /**
         * The listener is built on the first call and uses the position from the latest call.
         * Later calls only attach the same listener to more views.
         */
        fun bindClickListener(i: Int, view: View?) {
            clickPosition = i
            if (this.clickListener == null) {
                this.clickListener = View.OnClickListener { view: View? ->
                    onCardClick(this@GuideCardExpandableAdapter, clickPosition, view)
                }
            }
            view?.setOnClickListener(this.clickListener)
        }

        /**
         * Ignores taps inside the debounce window. A tap on a different card stores it in
         * currentCard and sends an "ExpandOrFold" false payload to the previous card, whose
         * partial bind folds it if expanded. A tap on the current card while it is expanded first
         * stops the pending timer and the visible page's animation. Then the tapped card toggles
         * and the new state is reported.
         */
        fun onCardClick(guideCardExpandableAdapter: GuideCardExpandableAdapter, i: Int, view: View?) {
            if (isClickAllowed()) {
                // Read before currentCard changes, so it holds the previously tapped card.
                val i2: Int = guideCardExpandableAdapter.currentCard!!
                if (i != i2) {
                    guideCardExpandableAdapter.currentCard = i
                    val bundle = Bundle()
                    bundle.putBoolean("ExpandOrFold", false)
                    guideCardExpandableAdapter.notifyItemChanged(i2, bundle)
                } else if (expanded) {
                    val timerTask = guideCardExpandableAdapter.playTask
                    timerTask?.cancel()
                    if (guideCardExpandableAdapter.carouselViews[i].size > carouselIndex) {
                        var view =
                            guideCardExpandableAdapter.carouselViews[i][carouselIndex]
                        val effectiveAnimationView =
                            view?.findViewById<View>(R.id.guide_animation) as EffectiveAnimationView?
                        effectiveAnimationView?.cancelAnimation()
                    }
                }
                Logger.logi(
                    "GuideCardExpandableAdapter",
                    "click, pre: $i2, pos: $i"
                )
                // expandOrFold returns without toggling when the current page is not cached; in
                // that case the report below carries the unchanged state.
                expandOrFold(i, !expanded)
                val arrayMap = HashMap<String, String>()
                arrayMap["quick_guide_card_type"] = "" + i
                // Read after the toggle, so it reports the new state, for example "true" after
                // expanding.
                arrayMap["quick_guide_card_status"] = "" + expanded
                StatisticsHelper.report(context, "quick_guide_card_expand_or_fold", arrayMap)
            }
        }

        // Debounce: accept a click only if more than 500 ms passed since the last accepted one
        fun isClickAllowed(): Boolean {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val i: Long = elapsedRealtime - lastClickTime!!
            val isClickAllowed = i > 500
            // A rejected tap leaves lastClickTime unchanged, so the window counts from the last
            // accepted tap: of taps at 1000, 1300 and 1600 ms, the first and third are accepted.
            lastClickTime =
                if (!isClickAllowed) lastClickTime!! else elapsedRealtime
            return isClickAllowed
        }

        /**
         * Expands card i when z is true and folds it otherwise. It returns before changing
         * anything when carouselIndex has no cached page. Folding cancels the visible page's
         * animation. Expanding starts playback after 417 ms, the same length as the height
         * animation in animateHeight, so the page plays once the card is open.
         */
        fun expandOrFold(i: Int, z: Boolean) {
            Logger.logi(
                "GuideCardExpandableAdapter",
                "expandOrFold: pos: $i, $z"
            )
            if (this@GuideCardExpandableAdapter.carouselViews[i].size <= carouselIndex) {
                return
            }
            var view = this@GuideCardExpandableAdapter.carouselViews[i][carouselIndex]
            val effectiveAnimationView =
                view?.findViewById<View>(R.id.guide_animation) as EffectiveAnimationView?
            if (!z) {
                effectiveAnimationView?.cancelAnimation()
                fold()
                return
            }
            expand()
            val timerTask = this@GuideCardExpandableAdapter.playTask
            timerTask?.cancel()
            this@GuideCardExpandableAdapter.playTask = TaskExecutorManager.runOnUIThreadBlockDelay(417) {
                playCard(i, carouselIndex)
            }
        }

        /**
         * Shrinks childLayout's height from expand_card_height to 0. The crossfade starts with it,
         * and childLayout is set GONE at the end so it takes up no space.
         */
        fun fold() {
            this.heightAnimator = ValueAnimator.ofInt(
                context.resources.getDimensionPixelSize(R.dimen.expand_card_height),
                0
            )
            this.heightAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    childLayout?.visibility = View.GONE
                }

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    this@VH.crossfadeLayouts(false)
                }
            })
            // expanded flips right away, before the animation runs, so a tap during the animation
            // toggles from the new state.
            this.expanded = false
            val linearLayout = this.foldLayout
            if (linearLayout != null) {
                animateHeight(this.childLayout)
            }
            this.foldIndicator?.startRotateAnimation()
        }

        /**
         * The reverse of fold: the height grows from 0 to expand_card_height, and childLayout
         * becomes VISIBLE as the animation starts so its growth can be seen.
         */
        fun expand() {
            this.heightAnimator = ValueAnimator.ofInt(
                0,
                context.resources.getDimensionPixelSize(R.dimen.expand_card_height)
            )
            this.heightAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    this@VH.crossfadeLayouts(true)
                    childLayout?.visibility = View.VISIBLE
                }
            })
            this.expanded = true
            val linearLayout = this.foldLayout
            if (linearLayout != null) {
                animateHeight(this.childLayout)
            }
            val cOUIRotateView = this.foldIndicator
            cOUIRotateView?.startRotateAnimation()
        }

        /**
         * Gives the animator just built by expand or fold a 417 ms duration and the shared
         * interpolator, then starts it; each frame writes the animated height into the given
         * layout. Nothing happens when no animator was created.
         */
        fun animateHeight(linearLayout: LinearLayout?) {
            val valueAnimator = this.heightAnimator
            if (valueAnimator != null) {
                valueAnimator.duration = 417
                valueAnimator.interpolator = this@GuideCardExpandableAdapter.interpolator
                valueAnimator.addUpdateListener { valueAnimator2: ValueAnimator ->
                    setLayoutHeight(
                        linearLayout,
                        valueAnimator2
                    )
                }
                valueAnimator.start()
            }
        }

        /**
         * When z is true (expanding), the subtitle and right layouts fade out together over 100
         * ms, then childLayout fades in over 100 ms, and the two header layouts become GONE once
         * their fade ends. When z is false (folding), childLayout fades out first, then the header
         * layouts are made VISIBLE and fade in. Each path takes about 200 ms, which fits inside
         * the 417 ms height animation.
         */
        private fun crossfadeLayouts(z: Boolean) {
            if (z) {
                val childAlpha =
                    ObjectAnimator.ofFloat(childLayout, "alpha", *floatArrayOf(0.0f, 1.0f))
                val textAlpha = ObjectAnimator.ofFloat(
                    subtitleLayout,
                    "alpha",
                    *floatArrayOf(1.0f, 0.0f)
                )
                val detailAlpha =
                    ObjectAnimator.ofFloat(rightLayout, "alpha", *floatArrayOf(1.0f, 0.0f))
                childAlpha.duration = 100
                textAlpha.duration = 100
                detailAlpha.duration = 100
                val exitSet = AnimatorSet()
                exitSet.interpolator = LinearInterpolator()
                textAlpha.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        subtitleLayout?.visibility = View.GONE
                        rightLayout?.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animator: Animator) {}
                })

                // after(textAlpha) holds childAlpha back until the header fade has ended, so the
                // content never fades in over the header.
                exitSet.play(textAlpha).with(detailAlpha)
                exitSet.play(childAlpha).after(textAlpha)
                exitSet.start()
            } else {
                val headerAlpha =
                    ObjectAnimator.ofFloat(subtitleLayout, "alpha", *floatArrayOf(0.0f, 1.0f))
                val detailAlpha =
                    ObjectAnimator.ofFloat(rightLayout, "alpha", *floatArrayOf(0.0f, 1.0f))
                val childAlpha =
                    ObjectAnimator.ofFloat(childLayout, "alpha", *floatArrayOf(1.0f, 0.0f))
                childAlpha.duration = 100
                headerAlpha.duration = 100
                detailAlpha.duration = 100
                headerAlpha.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        subtitleLayout?.visibility = View.VISIBLE
                        rightLayout?.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationRepeat(animator: Animator) {}
                })
                val openSet = AnimatorSet()
                openSet.interpolator = LinearInterpolator()
                openSet.play(headerAlpha).with(detailAlpha)
                // before(headerAlpha) makes the child fade finish before the header layouts
                // reappear.
                openSet.play(childAlpha).before(headerAlpha)
                openSet.start()
            }
        }

        /**
         * animatedValue is an Int because the animator was built with ofInt; setting the params
         * back makes the layout use the new height.
         */
        private fun setLayoutHeight(linearLayout: LinearLayout?, valueAnimator: ValueAnimator) {
            val intValue = valueAnimator.animatedValue as Int
            val layoutParams = linearLayout?.layoutParams
            layoutParams?.height = intValue
            linearLayout?.setLayoutParams(layoutParams)
        }
    }

    /**
     * Links a holder's pager to its dot indicator and restarts playback each time a page is
     * selected.
     */
    inner class PageChangeListener constructor(private var holder: VH?) : OplusViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, f: Float, i2: Int) {
            this.holder?.pageIndicator?.onPageScrolled(i, f, i2)
        }

        /**
         * Stores the page in carouselIndex, then goes through every cached page of currentCard:
         * the selected page is scheduled to play after 417 ms and every other page's animation is
         * cancelled. Pages are looked up by the adapter's currentCard, not by this holder's
         * position.
         */
        override fun onPageSelected(i: Int) {
            this.holder?.pageIndicator?.onPageSelected(i)
            this.holder?.carouselIndex = i
            Logger.logi(
                "GuideCardExpandableAdapter",
                "onPageSelected: currentCard: $currentCard, currentCarousel: $i"
            )
            val timerTask = this@GuideCardExpandableAdapter.playTask
            timerTask?.cancel()
            // With an empty cache the loop does not run, so no playback is scheduled.
            val size = this@GuideCardExpandableAdapter.carouselViews[currentCard].size
            for (i2 in 0 until size) {
                if (i2 < this@GuideCardExpandableAdapter.carouselViews[currentCard].size) {
                    var view = this@GuideCardExpandableAdapter.carouselViews[currentCard][i2]
                    val effectiveAnimationView =
                        view?.findViewById<View>(R.id.guide_animation) as EffectiveAnimationView?
                    if (i2 == i) {
                        val timerTask2 = this@GuideCardExpandableAdapter.playTask
                        timerTask2?.cancel()
                        // Each new schedule cancels the previous task, so fast swipes leave only
                        // the last selected page pending.
                        this@GuideCardExpandableAdapter.playTask = TaskExecutorManager.runOnUIThreadBlockDelay(417) {
                            playCard(currentCard, i)
                        }
                    } else {
                        effectiveAnimationView?.cancelAnimation()
                    }
                }
            }
        }

        /**
         * Forwards scroll-state changes so the dots animate along with the drag.
         */
        override fun onPageScrollStateChanged(i: Int) {
            this.holder?.pageIndicator?.onPageScrollStateChanged(i)
        }
    }
}
