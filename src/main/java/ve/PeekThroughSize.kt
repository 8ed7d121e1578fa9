/*
 * Two peek-through kinds, each holding a read-only float; LayoutRepository picks Percentage only
 * for the type "percentage".
 */
package ve

/**
 * How much of the neighbouring carousel pages peeks through: a fixed size in dp, or a percentage
 * of the carousel's width.
 */
sealed class PeekThroughSize {
    class Fixed(private val dp: Float) : PeekThroughSize() {
        fun dp(): Float = dp
    }

    class Percentage(private val percent: Float) : PeekThroughSize() {
        fun percent(): Float = percent
    }
}
