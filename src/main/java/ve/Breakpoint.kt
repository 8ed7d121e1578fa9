package ve

/**
 * A layout breakpoint's name; the layout maps each to its minimum window width in dp.
 */
data class Breakpoint(val name: String)
