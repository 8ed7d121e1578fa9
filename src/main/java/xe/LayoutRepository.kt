/*
 * Posts a view name, attributes and colour mode to v1/layouts, maps the Gson-parsed answer onto
 * PlacementResponse and its plugins, and remembers the result for savedLayout(). Both functions
 * return cold flows, so nothing happens until collection, and each collection of loadLayout()
 * posts again and replaces the saved placement. The private JSON classes keep every field
 * nullable, and their toModel() functions fill the gaps with defaults, so a sparse answer still
 * yields a full model.
 */
package xe

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.raltetia.core.uimodel.BreakpointValue
import com.raltetia.core.uimodel.ComponentAnimation
import com.raltetia.core.uimodel.OfferModel
import com.raltetia.core.uimodel.StyleProperties
import com.raltetia.core.uimodel.Transition
import com.raltetia.roktsdk.ui.CarouselModel
import com.raltetia.roktsdk.ui.GroupedModel
import com.raltetia.roktsdk.ui.OneByOneModel
import com.raltetia.roktsdk.ui.UiModel

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import qe.PlacementResponse

/**
 * Loads the layout of a view from the backend and keeps the last one, which savedLayout() gives
 * again to the placements that show its plugins.
 */
@Singleton
class LayoutRepository @Inject constructor(
    private val backendClient: BackendClient,
    private val gson: Gson
) {
    /**
     * Volatile so that a placement saved on one collector's thread is seen by savedLayout() on
     * another; only the latest load is kept.
     */
    @Volatile
    private var savedPlacement: PlacementResponse? = null

    fun loadLayout(viewName: String, attributes: Map<String, String>?, colorMode: se.ColorMode): Flow<PlacementResponse> =
        flow {
            // A null attributes map is sent as an empty one, and the colour mode is sent as its
            // enum name.
            val json = backendClient.post(
                "v1/layouts",
                mapOf("viewName" to viewName, "attributes" to attributes.orEmpty(), "colorMode" to colorMode.name)
            )
            val response = gson.fromJson(json, LayoutResponse::class.java).toModel()
            // Saved before emit, so savedLayout() already sees it while collectors handle it; a
            // failed post or parse keeps the earlier placement.
            savedPlacement = response
            emit(response)
        }

    fun savedLayout(): Flow<PlacementResponse> =
        flow {
            // The check runs at collection, not when savedLayout() is called, so a flow created
            // before any load works once a load has finished.
            emit(savedPlacement ?: throw IllegalStateException("No placement was loaded"))
        }

    private class LayoutResponse(
        val sessionId: String?,
        val pageInstanceGuid: String?,
        val placementId: String?,
        val layout: LayoutJson?,
        val plugins: List<PluginJson>?
    ) {
        /**
         * LogData is built even for a null placementId, and a missing layout object gives empty
         * id, token and instance strings.
         */
        fun toModel() = PlacementResponse(
            plugins.orEmpty().map { it.toModel() },
            PlacementResponse.LogData(placementId),
            sessionId,
            pageInstanceGuid,
            PlacementResponse.Layout(
                layout?.layoutId.orEmpty(),
                PlacementResponse.Token(layout?.token.orEmpty()),
                layout?.instanceGuid.orEmpty()
            )
        )
    }

    private class LayoutJson(val layoutId: String?, val token: String?, val instanceGuid: String?)

    private class PluginJson(
        val id: String?,
        val name: String?,
        val catalogItemId: String?,
        val instanceGuid: String?,
        val targetElement: String?,
        val collapseWhenNoMoreOffers: Boolean?,
        val layoutType: String?,
        val breakpoints: Map<String, Int>?,
        val distribution: DistributionJson?,
        val slots: List<SlotJson>?
    ) {
        fun toModel(): re.Plugin {
            val slots = slots.orEmpty().map { it.toModel() }
            val breakpoints = breakpoints.orEmpty().mapKeys { ve.Breakpoint(it.key) }
            // A missing distribution becomes an all-null one, which yields a one-by-one model.
            // Slots without an offer add no creative to the distribution but stay in the plugin's
            // slot list.
            val distribution = (distribution ?: DistributionJson(null, null, null, null))
                .toModel(slots.mapNotNull { it.offer()?.creative() })
            // The match is exact: only "overlay" and "bottomsheet" pick those models, and any
            // other value, null included, gives an embedded model.
            val uiModel = when (layoutType) {
                "overlay" -> ve.OverlayModel(breakpoints, distribution)
                "bottomsheet" -> ve.BottomSheetModel(breakpoints, distribution)
                else -> ve.EmbeddedModel(breakpoints, distribution)
            }
            // A missing collapseWhenNoMoreOffers means true; missing ids and a missing target
            // element become empty strings.
            return re.Plugin(
                id.orEmpty(),
                name.orEmpty(),
                catalogItemId.orEmpty(),
                instanceGuid.orEmpty(),
                re.Plugin.Config(collapseWhenNoMoreOffers ?: true, re.Plugin.Layout(uiModel)),
                slots,
                targetElement.orEmpty()
            )
        }
    }

    private class DistributionJson(
        val type: String?,
        val viewableItems: List<Int>?,
        val peekThrough: List<PeekThroughJson>?,
        val gap: Int?
    ) {
        fun toModel(offers: List<OfferModel>): UiModel {
            // Defaults to [1] when missing; only carousel and grouped read it, because one-by-one
            // always gets [1].
            val viewableItems = viewableItems ?: listOf(1)
            val transition = Transition(ComponentAnimation.FadeInOutWithTween, ComponentAnimation.FadeInOutWithTween, FADE_MILLIS)
            val style = StyleProperties()
            // Only the exact types "carousel" and "grouped" pick those models; anything else, null
            // included, gives one-by-one. A missing carousel gap becomes 0 dp.
            return when (type) {
                "carousel" -> CarouselModel(
                    offers,
                    null,
                    listOf(BreakpointValue(Alignment.CenterVertically)),
                    listOf(BreakpointValue((gap ?: 0).dp)),
                    peekThrough.orEmpty().map {
                        // Only the type "percentage" gives a Percentage; any other type is a fixed
                        // size, and a missing value becomes 0. For example, percentage with 10
                        // gives Percentage(10f), and a null type with 24 gives Fixed(24f).
                        if (it.type == "percentage") ve.PeekThroughSize.Percentage(it.value ?: 0f) else ve.PeekThroughSize.Fixed(it.value ?: 0f)
                    },
                    emptyList(),
                    emptyList(),
                    viewableItems,
                    style
                )
                "grouped" -> GroupedModel(
                    offers, viewableItems, transition, style, emptyList(), null, emptyList(),
                    listOf(BreakpointValue(Alignment.Center))
                )
                else -> OneByOneModel(
                    offers, listOf(1), transition, style, emptyList(), null, emptyList(),
                    listOf(BreakpointValue(Alignment.Center))
                )
            }
        }
    }

    private class PeekThroughJson(val type: String?, val value: Float?)

    private class SlotJson(val catalogItemId: String?, val instanceGuid: String?, val offer: OfferJson?) {
        /**
         * A missing offer stays null; a present one always gets a creative, because
         * OfferJson.toModel() never returns null.
         */
        fun toModel() = re.Plugin.Slot(catalogItemId.orEmpty(), instanceGuid.orEmpty(), offer?.let { re.Plugin.Offer(it.toModel()) })
    }

    private class OfferJson(
        val text: String?,
        val catalogItemId: String?,
        val instanceGuid: String?,
        val responseOptions: List<ResponseOptionJson>?
    ) {
        /**
         * Missing text becomes empty and missing options become an empty list, while the offer's
         * ids pass through as they are, nulls included.
         */
        fun toModel() = OfferModel(text.orEmpty(), responseOptions.orEmpty().map { it.toModel() }, catalogItemId, instanceGuid)
    }

    private class ResponseOptionJson(
        val text: String?,
        val isPositive: Boolean?,
        val action: String?,
        val url: String?,
        val catalogItemId: String?,
        val instanceGuid: String?,
        val signalType: String?
    ) {
        /**
         * Only the exact string "Url" picks the Url action; anything else, including a lowercase
         * or missing value, means CaptureOnly, and url stays nullable.
         */
        fun toModel() = ve.ResponseOption(
            text.orEmpty(),
            isPositive ?: false,
            if (action == ve.ResponseAction.Url.name) ve.ResponseAction.Url else ve.ResponseAction.CaptureOnly,
            url,
            catalogItemId.orEmpty(),
            instanceGuid.orEmpty(),
            signalType.orEmpty()
        )
    }

    private companion object {
        const val FADE_MILLIS = 300
    }
}
