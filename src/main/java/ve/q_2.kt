package ve

/**
 * A layout breakpoint's name; the layout maps each to its minimum window width in dp.
 */
data class q_2(val name: String)
