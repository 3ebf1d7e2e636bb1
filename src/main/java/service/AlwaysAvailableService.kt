/*
 * Singleton Service2 that always reports available; its shutdown does nothing.
 */
package service

/**
 * 总是可用的单例服务提供者
 */
object AlwaysAvailableService : Service2 {

    override fun isAvailable(): Boolean{
        return true
    }
    
    override fun shutdown() {}
}
