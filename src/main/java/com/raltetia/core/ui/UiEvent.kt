/*
 * Every message a placement's UI sends is one subtype, so a view model's handler can branch
 * exhaustively with when. Data classes and objects compare by value. The plain classes that expose
 * their fields through accessor functions compare by identity, so two such events built from equal
 * arguments are never equal.
 */
package com.raltetia.core.ui

/**
 * The events a placement's UI sends to its view model.
 */
sealed class UiEvent {

    class CustomStateChange(private val key: String, private val value: Int) : UiEvent() {
        fun key(): String = key
        fun value(): Int = value
    }

    /** A page was navigated to by the distribution itself; the view model records it. */
    data class Slide(val page: Int, val count: Int) : UiEvent()

    class PageChange(private val page: Int, private val count: Int) : UiEvent() {
        fun page(): Int = page
        fun count(): Int = count
    }

    class UrlSelected(
        private val linkTarget: com.raltetia.core.ui.LinkTarget,
        private val url: String,
        private val moveToNextOffer: Boolean,
    ) : UiEvent() {
        fun linkTarget(): com.raltetia.core.ui.LinkTarget = linkTarget
        fun url(): String = url
        fun moveToNextOffer(): Boolean = moveToNextOffer
    }

    data class PluginLocation(val location: String, val isDarkModeEnabled: Boolean) : UiEvent()

    /** The placement's close control was used. */
    data object Opened : UiEvent()

    data object BackPressed : UiEvent()

    /** The first offers were shown; [count] offers are viewable at once. */
    data class Offer(val count: Int) : UiEvent()

    data object Interacted : UiEvent()

    data object Started : UiEvent()

    class ViewWarning(private val error: Throwable) : UiEvent() {
        fun error(): Throwable = error
    }

    data class PluginDarkMode(val isDarkModeEnabled: Boolean) : UiEvent()

    data class FulfillmentAttributes(val attributes: Map<String, String>) : UiEvent()

    /** A response option of the shown offer was chosen. */
    data class Page(
        val responseOption: Any,
        val linkTarget: com.raltetia.core.ui.LinkTarget,
        val isLast: Boolean = false,
    ) : UiEvent()

    class CustomTabResult(private val result: Boolean) : UiEvent() {
        fun result(): Boolean = result
    }

    data class MoveToNextOffer(val moveToNextOffer: Boolean) : UiEvent()

    /**
     * isFatal defaults to false, so an error is non-fatal unless the sender says otherwise.
     */
    data class UrlError(
        val error: Throwable,
        val moveToNextOffer: Boolean,
        val isFatal: Boolean = false,
    ) : UiEvent()

    /**
     * Both arguments default to null, so NextOffer() carries neither an offset nor a current
     * offer; pageOffset is a Number and may hold any numeric type.
     */
    class NextOffer(private val pageOffset: Number? = null, private val currentOffer: Int? = null) : UiEvent() {
        fun pageOffset(): Number? = pageOffset
        fun currentOffer(): Int? = currentOffer
    }

    class PreviousOffer(private val pageOffset: Number? = null) : UiEvent() {
        fun pageOffset(): Number? = pageOffset
    }

    data class LayoutIssueDetected(val issue: LayoutIssue) : UiEvent()

    data object Interactive : UiEvent()

    data object Ready : UiEvent()
}
