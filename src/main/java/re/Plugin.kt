/*
 * Holds one parsed plugin as read-only data reached through accessors. Config carries the collapse
 * flag and a Layout that wraps the ve.LayoutModel. Each Slot may hold an Offer, whose creative
 * OfferModel may itself be null. LayoutRepository builds these objects and uses empty strings for
 * missing ids.
 */
package re

import com.raltetia.core.uimodel.OfferModel

/**
 * One plugin of a layout response: its ids, its config (layout and collapse rule), its offer
 * slots and the key of the partner's placeholder that shows it when it is embedded.
 */
class Plugin(
    private val id: String,
    private val name: String,
    private val catalogItemId: String,
    private val instanceGuid: String,
    private val config: Config,
    private val slots: List<Slot>,
    private val targetElement: String
) {
    fun id(): String = id

    fun catalogItemId(): String = catalogItemId

    fun name(): String = name

    fun config(): Config = config

    fun slots(): List<Slot> = slots

    fun targetElement(): String = targetElement

    fun instanceGuid(): String = instanceGuid

    /**
     * collapseWhenNoMoreOffers ends the placement once its offers run out.
     */
    class Config(private val collapseWhenNoMoreOffers: Boolean, private val layout: Layout) {
        /**
         * LayoutRepository sets this to true when the answer omits it.
         */
        fun collapseWhenNoMoreOffers(): Boolean = collapseWhenNoMoreOffers

        fun layout(): Layout = layout
    }

    class Layout(private val uiModel: ve.LayoutModel) {
        fun uiModel(): ve.LayoutModel = uiModel
    }

    class Slot(
        private val catalogItemId: String,
        private val instanceGuid: String,
        private val offer: Offer?
    ) {
        fun catalogItemId(): String = catalogItemId

        /**
         * Null when the slot carries no offer; such slots still appear in slots() but add no
         * creative to the distribution.
         */
        fun offer(): Offer? = offer

        fun instanceGuid(): String = instanceGuid
    }

    class Offer(private val creative: OfferModel?) {
        fun creative(): OfferModel? = creative
    }
}
