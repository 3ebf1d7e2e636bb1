package app.scan

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * 生产阶段定义，用于自定义执行生产的操作
 * [T] 为生产者产生的实体类型
 */
interface ProducerStage<T> : CloseableResource {

    /**
     * 生产协程本体，[scope] 用于结合协程的生命周期
     */
    @ExperimentalCoroutinesApi
    suspend fun produce(scope: CoroutineScope): T
}
