package app.telmelor

/**
 * 用于接收包删除事件的接口。
 */
interface PackageRemoveObserver {

    /**
     * 当删除包完成时回调。
     * @param pkg 被删除的包名。
     * @param success 是否成功删除。
     */
    fun onRemoveCompleted(pkg: String, success: Boolean)

}
