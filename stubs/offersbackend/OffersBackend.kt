// Stand-in for the offers backend (the ad service the SDK talks to). A plain local HTTP server:
// it answers the init request, serves each view's placements from a JSON file given at its start,
// with ids, instance guids and a signed token it makes itself, and records every request it gets.
package offersbackend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * placementsJson maps each view name to its placement: layoutType (embedded, overlay,
 * bottomsheet), targetElement, distribution (onebyone, carousel, grouped), viewableItems, and
 * offers, each with text and responseOptions (text, isPositive, action Url or CaptureOnly, url,
 * signalType).
 */
class OffersBackend private constructor(placementsJson: String, host: InetAddress, port: Int) {

    class Request(val path: String, val headers: Map<String, String>, val body: JsonObject)

    private val gson = Gson()
    private val placements: JsonObject = gson.fromJson(placementsJson, JsonObject::class.java)
    private val tokenKey = SecretKeySpec(UUID.randomUUID().toString().toByteArray(), "HmacSHA256")
    private val server: HttpServer = HttpServer.create(InetSocketAddress(host, port), 0)

    /** Every request received, in order. */
    val requests: MutableList<Request> = CopyOnWriteArrayList()

    /** When set, the init request is answered 500. */
    @Volatile
    var failInit: Boolean = false

    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    fun requests(path: String): List<Request> = requests.filter { it.path == path }

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().decodeToString()
        val request = Request(
            path,
            exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") },
            if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)
        )
        requests.add(request)
        val (code, answer) = when (path) {
            "/v1/init" -> if (failInit) 500 to JsonObject() else 200 to JsonObject().apply {
                addProperty("state", "INITIALIZED")
            }
            "/v1/layouts" -> 200 to layout(request.body.get("viewName")?.asString.orEmpty())
            "/v1/events", "/v1/diagnostics", "/v1/timings" -> 200 to JsonObject()
            else -> 404 to JsonObject()
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A view without placements gets a layout with no plugins. */
    private fun layout(viewName: String): JsonObject {
        val layoutId = UUID.randomUUID().toString()
        val placement = placements.getAsJsonObject(viewName)
        return JsonObject().apply {
            addProperty("sessionId", UUID.randomUUID().toString())
            addProperty("pageInstanceGuid", UUID.randomUUID().toString())
            addProperty("placementId", "$viewName-placement")
            add("layout", JsonObject().apply {
                addProperty("layoutId", layoutId)
                addProperty("token", token(layoutId))
                addProperty("instanceGuid", UUID.randomUUID().toString())
            })
            add("plugins", JsonArray().apply { placement?.let { add(plugin(viewName, it)) } })
        }
    }

    private fun plugin(viewName: String, placement: JsonObject) = JsonObject().apply {
        addProperty("id", "$viewName-plugin")
        addProperty("name", viewName)
        addProperty("catalogItemId", "$viewName-catalog")
        addProperty("instanceGuid", UUID.randomUUID().toString())
        addProperty("targetElement", placement.get("targetElement")?.asString ?: "Location1")
        addProperty("collapseWhenNoMoreOffers", true)
        addProperty("layoutType", placement.get("layoutType")?.asString ?: "embedded")
        add("breakpoints", JsonObject().apply { addProperty("default", 0) })
        add("distribution", JsonObject().apply {
            addProperty("type", placement.get("distribution")?.asString ?: "onebyone")
            add("viewableItems", placement.get("viewableItems") ?: JsonArray().apply { add(1) })
        })
        add("slots", JsonArray().apply {
            placement.getAsJsonArray("offers")?.forEachIndexed { index, offer ->
                add(slot("$viewName-offer-$index", offer.asJsonObject))
            }
        })
    }

    private fun slot(catalogItemId: String, offer: JsonObject) = JsonObject().apply {
        addProperty("catalogItemId", catalogItemId)
        addProperty("instanceGuid", UUID.randomUUID().toString())
        add("offer", JsonObject().apply {
            addProperty("text", offer.get("text")?.asString.orEmpty())
            addProperty("catalogItemId", "$catalogItemId-creative")
            addProperty("instanceGuid", UUID.randomUUID().toString())
            add("responseOptions", JsonArray().apply {
                offer.getAsJsonArray("responseOptions")?.forEachIndexed { index, option ->
                    add(option.asJsonObject.deepCopy().apply {
                        addProperty("catalogItemId", "$catalogItemId-option-$index")
                        addProperty("instanceGuid", UUID.randomUUID().toString())
                    })
                }
            })
        })
    }

    /** A JWT (HS256) naming the layout. */
    private fun token(layoutId: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(
            """{"layoutId":"$layoutId","iat":${System.currentTimeMillis() / 1000}}""".toByteArray()
        )
        val signature = Mac.getInstance("HmacSHA256").run {
            init(tokenKey)
            encoder.encodeToString(doFinal("$header.$payload".toByteArray()))
        }
        return "$header.$payload.$signature"
    }

    fun stop() = server.stop(0)

    companion object {
        /** Starts on the loopback address and the given port; 0 takes a free one. */
        fun start(port: Int, placementsJson: String): OffersBackend =
            OffersBackend(placementsJson, InetAddress.getLoopbackAddress(), port)
    }
}
