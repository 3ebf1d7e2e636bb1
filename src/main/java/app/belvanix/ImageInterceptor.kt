package app.belvanix

import coil.annotation.ExperimentalCoilApi
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.size.Size

@ExperimentalCoilApi
interface ImageInterceptor {

    /**
     * 拦截请求
     *
     * Intercept a request and return its result or throw an exception.
     */
    suspend fun intercept(chain: Chain): ImageResult

    /*
     * 拦截链
     */
    interface Chain {

        /**
         * 返回正检索的 request
         * The request that is currently being intercepted.
         */
        val request: ImageRequest

        /**
         * The size requested for the image, exposed with the request to every interceptor in the
         * chain.
         */
        val size: Size
    }
}
