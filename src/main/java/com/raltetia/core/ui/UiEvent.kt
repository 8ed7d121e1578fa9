package com.raltetia.core.ui

/**
 * The events a placement's UI sends to its view model. The classes still named by their short
 * names are the ones only the view model names.
 */
sealed class UiEvent {

    class s_2(private val key: String, private val value: Int) : UiEvent() {
        fun a(): String = key
        fun b(): Int = value
    }

    /** A page was navigated to by the distribution itself; the view model records it. */
    data class Slide(val page: Int, val count: Int) : UiEvent()

    class n_2(private val page: Int, private val count: Int) : UiEvent() {
        fun a(): Int = page
        fun b(): Int = count
    }

    class w_2(
        private val linkTarget: com.raltetia.core.ui.e_2,
        private val url: String,
        private val moveToNextOffer: Boolean,
    ) : UiEvent() {
        fun a(): com.raltetia.core.ui.e_2 = linkTarget
        fun b(): String = url
        fun d(): Boolean = moveToNextOffer
    }

    data class PluginLocation(val location: String, val isDarkModeEnabled: Boolean) : UiEvent()

    /** The placement's close control was used. */
    data object Opened : UiEvent()

    data object e_2 : UiEvent()

    /** The first offers were shown; [count] offers are viewable at once. */
    data class Offer(val count: Int) : UiEvent()

    data object g_2 : UiEvent()

    data object Started : UiEvent()

    class t_2(private val error: Throwable) : UiEvent() {
        fun a(): Throwable = error
    }

    data class PluginDarkMode(val isDarkModeEnabled: Boolean) : UiEvent()

    data class FulfillmentAttributes(val attributes: Map<String, String>) : UiEvent()

    /** A response option of the shown offer was chosen. */
    data class Page(
        val responseOption: Any,
        val linkTarget: com.raltetia.core.ui.e_2,
        val isLast: Boolean = false,
    ) : UiEvent()

    class d_2(private val result: Boolean) : UiEvent() {
        fun a(): Boolean = result
    }

    data class MoveToNextOffer(val moveToNextOffer: Boolean) : UiEvent()

    data class UrlError(
        val error: Throwable,
        val moveToNextOffer: Boolean,
        val isFatal: Boolean = false,
    ) : UiEvent()

    class k_2(private val pageOffset: Number? = null, private val currentOffer: Int? = null) : UiEvent() {
        fun a(): Number? = pageOffset
        fun b(): Int? = currentOffer
    }

    class l_2(private val pageOffset: Number? = null) : UiEvent() {
        fun a(): Number? = pageOffset
    }

    data class LayoutIssueDetected(val issue: LayoutIssue) : UiEvent()

    data object p_2 : UiEvent()

    data object q_2 : UiEvent()
}
