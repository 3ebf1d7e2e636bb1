package app.animation;

/**
 * Callbacks fired when an animation starts and when it ends.
 */
public interface AnimationEndListener {
    /**
     * 对动画结束的回调方法。
     * @param target 动画对象
     */
    void onAnimationEnd(AnimationTarget target);

    /**
     * 对动画开始启动时的回调方法。
     * @param target 动画对象
     */
    void onAnimationStart(AnimationTarget target);
}
