package he

/**
 * The result handed to the older engine: the experience, or the error that stopped it.
 */
sealed class a_2<out T> {
    class b_3<T>(val data: T) : a_2<T>()

    class a_3(val exception: Throwable) : a_2<Nothing>()
}
