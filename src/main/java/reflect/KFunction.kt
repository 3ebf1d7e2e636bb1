/*
 * Callable function type exposing external, infix, inline, operator and suspend flags.
 */
package reflect

import kotlin.reflect.KCallable

interface KFunction<out R> : KCallable<R>, Function<R> {

    /**
     * 是否为外部函数
     */
    val isExternal: Boolean

    /**
     * 是否为中缀
     */
    val isInfix: Boolean

    /**
     * 是否为内联
     */
    val isInline: Boolean

    /**
     * 是否为运算符
     */
    val isOperator: Boolean

    /**
     * 是否为挂起
     */
    override val isSuspend: Boolean
}
