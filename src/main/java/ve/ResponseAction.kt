package ve

/**
 * What a response option does when chosen.
 */
enum class ResponseAction { Url, CaptureOnly }
