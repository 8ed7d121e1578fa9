package ge

/**
 * Told when the app comes back to the foreground.
 */
interface d_2 {
    fun resume()
}
