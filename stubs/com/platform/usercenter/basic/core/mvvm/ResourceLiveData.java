// Stands in for the account SDK's cached resource LiveData
// (com.platform.usercenter.basic.core.mvvm.ResourceLiveData): it relays the loading source's
// values and keeps its cache key.
package com.platform.usercenter.basic.core.mvvm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.resource.Resource;
import app.resource.ResourceCache;

public class ResourceLiveData<T> extends MediatorLiveData<Resource<T>> {
    public final ResourceCache cache;
    public final String key;

    public ResourceLiveData(ResourceCache cache, String key, LiveData<Resource<T>> source) {
        this.cache = cache;
        this.key = key;
        addSource(source, this::setValue);
    }
}
