/*
 * Declares one callback, resume(), for listeners of the app's return to the foreground.
 */
package ge

/**
 * Told when the app comes back to the foreground.
 */
interface ResumeListener {
    fun resume()
}
