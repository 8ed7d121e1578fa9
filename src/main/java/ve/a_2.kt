package ve

/**
 * What a response option does when chosen.
 */
enum class a_2 { Url, CaptureOnly }
