package ve

/**
 * How much of the neighbouring carousel pages peeks through: a fixed size in dp, or a percentage
 * of the carousel's width.
 */
sealed class r0_2 {
    class a_2(private val dp: Float) : r0_2() {
        fun a(): Float = dp
    }

    class b_2(private val percent: Float) : r0_2() {
        fun a(): Float = percent
    }
}
