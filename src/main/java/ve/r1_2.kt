package ve

import com.raltetia.roktsdk.ui.UiModel

/**
 * A plugin's layout: where it shows (overlay, bottom sheet or embedded in the partner's
 * placeholder), its breakpoints (name to minimum window width in dp) and the distribution of offers
 * inside it.
 */
sealed class r1_2 {
    abstract val breakpoints: Map<q_2, Int>
    abstract val distribution: UiModel
}

/** Full-screen overlay. */
class p0_2(
    override val breakpoints: Map<q_2, Int>,
    override val distribution: UiModel
) : r1_2()

/** Bottom sheet. */
class m_2(
    override val breakpoints: Map<q_2, Int>,
    override val distribution: UiModel
) : r1_2()

/** Shown inside the partner's embedded placeholder. */
class EmbeddedModel(
    override val breakpoints: Map<q_2, Int>,
    override val distribution: UiModel
) : r1_2()
