package app.log

/**
 * AppBar 测量完成时的回调接口
 */
interface AppBarListener {
    /**
     * AppBar 测量完成时调用
     * @param [appBarHeight] AppBar 的高度
     */
    fun onAppBarMeasured(appBarHeight: Int)
}
