/*
 * Wraps either a successful value or the Throwable that ended the attempt.
 */
package he

/**
 * The result handed to the older engine: the experience, or the error that stopped it.
 */
sealed class LegacyResult<out T> {
    class Success<T>(val data: T) : LegacyResult<T>()

    class Failure(val exception: Throwable) : LegacyResult<Nothing>()
}
