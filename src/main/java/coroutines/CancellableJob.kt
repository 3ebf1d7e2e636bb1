package coroutines

import java.util.concurrent.CancellationException
import kotlin.DeprecationLevel
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/**
 * A [Job] that can report a [CancellationException] for its cancellation.
 */
@Deprecated(level = DeprecationLevel.ERROR, message = "This is internal API and may be removed in the future releases")
@InternalCoroutinesApi
public interface CancellableJob : Job {
    /**
     * Returns the cancellation exception of this job.
     */
    @InternalCoroutinesApi
    public override fun getCancellationException(): CancellationException
}
