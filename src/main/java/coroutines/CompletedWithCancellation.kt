/*
 * Holds a result together with a cancellation callback. Equality and hashing cover both fields, so
 * two instances match only when their callbacks are also equal, which for plain lambdas means the
 * same object.
 */
package coroutines

/**
 * A result value paired with the handler to invoke on its cancellation.
 */
class CompletedWithCancellation(
    @JvmField val result: Any?,
    @JvmField val onCancellation: (cause: Throwable) -> Unit
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompletedWithCancellation) return false
        if (result != other.result) return false
        if (onCancellation != other.onCancellation) return false
        return true
    }

    override fun hashCode(): Int {
        // A null result hashes as 0. For example, a result hashing to 5 gives 31*5 = 155 plus the
        // callback's hash.
        var result1 = result?.hashCode() ?: 0
        result1 = 31 * result1 + onCancellation.hashCode()
        return result1
    }

    override fun toString(): String {
        return "CompletedWithCancellation(result=$result, onCancellation=$onCancellation)"
    }
}
