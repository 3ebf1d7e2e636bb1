package app.telmelor

import android.content.pm.PackageStats

/**
 * 表示一个用于接收包统计结果的接口。
 * 该接口定义了一个回调方法 `onGetStatsCompleted`，当包统计操作完成时会被调用。
 */
interface PackageStatsObserver {

    /**
     * 当包统计操作完成时的回调方法。
     * @param pStats 包含统计结果的 `PackageStats` 对象，可能为 null。
     * @param succeeded 表示操作是否成功的布尔值。
     */
    fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean)

}
