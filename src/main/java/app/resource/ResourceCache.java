/*
 * Caches ResourceLiveData per string key. getOrCreate reuses a cached entry only while its current
 * value has LOADING status. Otherwise, including when the key is absent or the entry has no value
 * yet, it builds a new ResourceLiveData from the creator and replaces the entry.
 */
package app.resource;

import androidx.lifecycle.LiveData;

import com.platform.usercenter.basic.core.mvvm.ResourceLiveData;

import java.util.HashMap;
import java.util.Map;

public class ResourceCache {

    public final Map<String, ResourceLiveData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <ReturnType> ResourceLiveData<ReturnType> getOrCreate(String key, LiveData<Resource<ReturnType>> creator) {
        ResourceLiveData<ReturnType> cachedEntry = (ResourceLiveData<ReturnType>) cache.get(key);

        if (null == cachedEntry || cachedEntry.getValue() == null || !Resource.isLoading(cachedEntry.getValue().status)) {
            // The new entry receives this cache and its key, and remove drops an entry by that
            // same key.
            ResourceLiveData<ReturnType> proxyCache = new ResourceLiveData(this, key, creator);
            cache.put(key, proxyCache);
            return proxyCache;
        }
        return cachedEntry;
    }


    /**
     * After removal, the next getOrCreate for the key always builds a new entry.
     */
    public void remove(String key) {
        cache.remove(key);
    }
}
