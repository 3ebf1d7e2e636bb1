/*
 * Wraps a ResourceSource: the constructor calls handle at once, and getLiveData exposes the
 * source's LiveData so observers see what it produces.
 */
package app.resource;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;

import d9.ResourceSource;

/**
 * 创建时开始处理资源来源，并以LiveData提供其结果
 */
public class NetworkBoundResource<ResultType> {

    public final ResourceSource<ResultType> source;

    @MainThread
    public NetworkBoundResource(ResourceSource<ResultType> source) {
        this.source = source;
        load();
    }

    public LiveData<Resource<ResultType>> getLiveData() {
        return source.asLiveData();
    }

    /**
     * Calling load again calls handle on the same source again.
     */
    public final void load() {
        source.handle();
    }
}
