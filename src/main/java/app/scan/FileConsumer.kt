package app.scan

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * 文件消费者。
 * [T] 为生产者产生的资源类型
 * [R] 为消费之后的返回结果
 */
interface FileConsumer<T, R> : CloseableResource {

    /**
     * 消费生产者产生的实体，[scope] 用于依附协程
     * [producer] 生产者生成的实体
     */
    @ExperimentalCoroutinesApi
    suspend fun consume(
        scope: CoroutineScope,
        producer: T
    ): R
}
