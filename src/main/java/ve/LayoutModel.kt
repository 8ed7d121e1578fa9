/*
 * A sealed hierarchy of three layout kinds that share two abstract values. Callers tell them apart
 * by type; LayoutRepository chooses one from the answer's layoutType string.
 */
package ve

import com.raltetia.roktsdk.ui.UiModel

/**
 * A plugin's layout: where it shows (overlay, bottom sheet or embedded in the partner's
 * placeholder), its breakpoints (name to minimum window width in dp) and the distribution of offers
 * inside it.
 */
sealed class LayoutModel {
    /**
     * Keys are breakpoint names; LayoutRepository builds an empty map when the answer has none.
     */
    abstract val breakpoints: Map<Breakpoint, Int>
    abstract val distribution: UiModel
}

/** Full-screen overlay. */
class OverlayModel(
    override val breakpoints: Map<Breakpoint, Int>,
    override val distribution: UiModel
) : LayoutModel()

/** Bottom sheet. */
class BottomSheetModel(
    override val breakpoints: Map<Breakpoint, Int>,
    override val distribution: UiModel
) : LayoutModel()

/** Shown inside the partner's embedded placeholder. */
class EmbeddedModel(
    override val breakpoints: Map<Breakpoint, Int>,
    override val distribution: UiModel
) : LayoutModel()
