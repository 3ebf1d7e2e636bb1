package reflect

import kotlin.reflect.KClassifier

/**
 * Class descriptor exposing names and a runtime instance check.
 */
interface KClass<out T : Any> : KClassifier, Annotated {

    /**
     * 获取类名
     */
    val simpleName: String?

    /**
     * 获取类名
     */
    val qualifiedName: String?

    /**
     * 判断是否为指定类型
     * @param value 对象的值
     * @return 是否为指定类型
     */
    @SinceKotlin("1.1")
    fun isInstance(value: Any?): Boolean
}
