package app.animation;

/**
 * Callback fired at each intermediate step of an animation.
 */
public interface AnimationUpdateListener {
    /**
     * 对动画刷新（中间执行至动画某一时间点）的回调方法。
     * @param target 动画对象
     */
    void onAnimationUpdate(AnimationTarget target);
}
