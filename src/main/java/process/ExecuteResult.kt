/*
 * Pairs an exit code with captured output; defaults are -1 and null.
 */
package process

data class ExecuteResult(
    val exitCode: Int = -1,
    val executeOut: String? = null
)
