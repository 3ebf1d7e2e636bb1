package connect

/**
 * 连接状态适配, 需要在对应连接状态时回调此接口方法
 *
 * @property onStart 当进入连接页面或连接开始时
 * @property onStop  当结束此次连接流程时
 * @property onPause  当暂停连接流程时
 * @property onResume  当恢复连接流程时
 */
abstract class ConnectStateAdapter {
    /**
     * Every callback defaults to doing nothing, so subclasses override only the states they need.
     */
    open fun onStart() {}
    open fun onStop() {}
    open fun onPause() {}
    open fun onResume() {}
}
