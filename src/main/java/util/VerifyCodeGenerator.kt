package util

import java.security.SecureRandom

/**
 * Makes the eight-digit pairing code the old phone shows and sends (command 1045) for the new
 * phone's user to type in.
 */
object VerifyCodeGenerator {
    private const val CODE_LENGTH = 8

    private val random = SecureRandom()

    @JvmStatic
    fun generateCode(): String {
        val sb = StringBuilder(CODE_LENGTH)
        repeat(CODE_LENGTH) { sb.append(random.nextInt(10)) }
        return sb.toString()
    }
}
