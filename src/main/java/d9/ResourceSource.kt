package d9

import androidx.lifecycle.LiveData
import app.resource.Resource

/**
 * Where a NetworkBoundResource gets its data: handle() starts loading, asLiveData() delivers the
 * result and its loading state.
 */
interface ResourceSource<ResultType> {
    fun handle()

    fun asLiveData(): LiveData<Resource<ResultType>>
}
