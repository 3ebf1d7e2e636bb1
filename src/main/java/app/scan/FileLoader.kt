package app.scan

/**
 * 文件加载器。
 * [P] 是文件加载器的输入参数
 * [R] 是文件加载器的输出参数
 */
interface FileLoader<P, R> : CloseableResource {

    /**
     * 加载文件内容，[params] 为文件加载器的输入参数
     */
    suspend fun load(params: P): R
}
