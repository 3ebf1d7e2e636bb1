package app.scan

/**
 * 资源释放者，用于释放加载器所持有的资源
 */
interface CloseableResource {

    /**
     * 释放资源的方法
     */
    fun close() = Unit
}
