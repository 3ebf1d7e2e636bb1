/*
 * Sizes a Lottie animation view to fixed dimensions taken from integer resources and places it
 * vertically inside its parent by top padding. setAnimSizeAndMargin waits for the parent's next
 * global layout pass before doing the work. fitAnimationToParent and adjustAnimViewLayout do it at
 * once, so they need a parent that already has its final size. All three end in
 * fitAnimationToParent, which changes only the animation's layout params and the parent's padding.
 */
package app.backup.util2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.log.Logger
import com.airbnb.lottie.LottieAnimationView
import com.oplus.foundation.BackupRestoreApplication
import com.realme.backuprestore.R
import kotlin.jvm.JvmStatic

object AnimationLayoutUtils {


    /**
     * 在父布局完成布局后调整动画的尺寸和边距
     */
    @JvmStatic
    fun setAnimSizeAndMargin(
        animationView: LottieAnimationView,
        animParentView: View,
        context: Context?
    ) {
        Logger.i("VideoUtils", "setAnimSizeAndMargin")
        // The listener is needed because before layout the parent reports width and height 0,
        // which would fail every size check in the fit.
        animParentView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    Logger.i("VideoUtils", "setAnimSizeAndMargin onGlobalLayout")
                    // The listener removes itself first so the fit runs only once; otherwise the
                    // padding set by the fit would cause another layout and another call.
                    animParentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    fitAnimationToParent(animationView, animParentView, context)
                }

            })
    }

    /**
     * 根据固定尺寸适配动画
     */
    @JvmStatic
    fun fitAnimationToParent(
        animationView: LottieAnimationView,
        animParentView: View,
        context: Context?
    ) {
        // With a null context nothing changes. Density comes from the application context and
        // sizes come from the given one; for example, an integer of 300 at density 2.75 gives 825
        // px.
        context?.let {
            val density: Float =
                BackupRestoreApplication.getGlobalContext().resources.displayMetrics.density
            val animWidth =
                it.resources.getInteger(R.integer.phone_clone_anim_width) * density
            val animHeight =
                it.resources.getInteger(R.integer.phone_clone_anim_height) * density
            // Three cases are checked in order: parent larger in both directions, parent only
            // taller, or parent only wider. If none holds, the view keeps its current size and the
            // parent keeps its padding.
            if (animParentView.height > animHeight && animParentView.width > animWidth) {
                val layoutParams: ViewGroup.LayoutParams = animationView.layoutParams
                //当parentView高度和宽度都大于动画的固定高度与宽度时，直接将动画的固定高度与宽度设置位动画的实际高度
                layoutParams.width = animWidth.toInt()
                layoutParams.height = animHeight.toInt()
                animationView.layoutParams = layoutParams
                // The top padding puts the animation's center at 45% of the parent height. For
                // example, a 2000 px parent and an 800 px animation give 900 - 400 = 500. Negative
                // results are clamped to 0.
                val animMargin =
                    (animParentView.height * 0.45F - animationView.layoutParams.height * 0.5F).toInt()
                Logger.i(
                    "VideoUtils",
                    "animMargin is " + animMargin + ", animHeight is " + animationView.layoutParams.height + ", parentHeight is " + animParentView.height
                )
                animParentView.setPadding(0, if (animMargin <= 0) 0 else animMargin, 0, 0)
            } else if (animParentView.height > animHeight && animWidth > 0) {
                //当parentView的高度大于动画的固定高度，但是parentView的宽度小于动画的固定宽度时，则将parentView的宽度
                //设置为动画的宽度，高度的话就按照比例拉伸
                val layoutParams: ViewGroup.LayoutParams = animationView.layoutParams
                // Width follows the parent and height keeps the fixed aspect ratio. For example, a
                // parent width of 600 with an 825 x 1100 animation gives a height of 800. The
                // animWidth > 0 check above keeps this division defined.
                layoutParams.width = animParentView.width
                layoutParams.height = (animParentView.width * animHeight / animWidth).toInt()
                animationView.layoutParams = layoutParams
                val animMargin =
                    (animParentView.height * 0.45F - animationView.layoutParams.height * 0.5F).toInt()
                Logger.i(
                    "VideoUtils",
                    "animMargin is " + animMargin + ", animHeight is " + animationView.layoutParams.height + ", parentHeight is " + animParentView.height
                )
                animParentView.setPadding(0, if (animMargin <= 0) 0 else animMargin, 0, 0)
            } else if (animParentView.width > animWidth && animHeight > 0) {
                //当parentView的高度小于动画的高度，但是parentView的宽度大于动画的宽度时，则将parentView的高度
                //设置为动画的高度，宽度的话就按照比例拉伸
                val layoutParams: ViewGroup.LayoutParams = animationView.layoutParams
                layoutParams.width = (animWidth * animParentView.height / animHeight).toInt()
                layoutParams.height = animParentView.height
                animationView.layoutParams = layoutParams
                // The animation fills the parent height here, so any top padding left from an
                // earlier pass is cleared.
                animParentView.setPadding(0, 0, 0, 0)
            }
        }

    }

    /** Fits the animation to its parent now (the parent is laid out already). */
    @JvmStatic
    fun adjustAnimViewLayout(animationView: LottieAnimationView, animParentView: View, context: Context?) =
        fitAnimationToParent(animationView, animParentView, context)
}
