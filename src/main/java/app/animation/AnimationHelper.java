package app.animation;

/**
 * Helpers for animation callbacks.
 */
public final class AnimationHelper {

    /**
     * 空实现，不做任何处理。
     * @param listener 回调监听
     * @param target 动画对象
     */
    public static void attachListener(final AnimationEndListener listener,
            final AnimationTarget target) {
    }
}
