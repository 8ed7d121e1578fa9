package re

import com.raltetia.core.uimodel.OfferModel

/**
 * One plugin of a layout response: its ids, its config (layout and collapse rule), its offer
 * slots and the key of the partner's placeholder that shows it when it is embedded.
 */
class a_2(
    private val id: String,
    private val name: String,
    private val catalogItemId: String,
    private val instanceGuid: String,
    private val config: Config,
    private val slots: List<Slot>,
    private val targetElement: String
) {
    fun a(): String = id

    fun b(): String = catalogItemId

    fun c(): String = name

    fun d(): Config = config

    fun e(): List<Slot> = slots

    fun f(): String = targetElement

    fun g(): String = instanceGuid

    /**
     * collapseWhenNoMoreOffers ends the placement once its offers run out.
     */
    class Config(private val collapseWhenNoMoreOffers: Boolean, private val layout: Layout) {
        fun a(): Boolean = collapseWhenNoMoreOffers

        fun b(): Layout = layout
    }

    class Layout(private val uiModel: ve.r1_2) {
        fun t(): ve.r1_2 = uiModel
    }

    class Slot(
        private val catalogItemId: String,
        private val instanceGuid: String,
        private val offer: Offer?
    ) {
        fun a(): String = catalogItemId

        fun c(): Offer? = offer

        fun d(): String = instanceGuid
    }

    class Offer(private val creative: OfferModel?) {
        fun a(): OfferModel? = creative
    }
}
