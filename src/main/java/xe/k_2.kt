package xe

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Records the SDK's timing points (init, execute, layout answer, first render) with the ids of the
 * page and plugin they belong to, and sends them to the backend.
 */
@Singleton
class k_2 @Inject constructor(private val backendClient: BackendClient) {

    private val points = ConcurrentHashMap<String, Any>()

    private fun mark(name: String) {
        points[name] = System.currentTimeMillis()
    }

    /** Clears the previous execute's points, keeping init's. */
    fun c() {
        points.keys.retainAll(setOf(INIT_START, INIT_END))
    }

    fun l() = mark("executeStart")

    fun i() = mark("layoutResponse")

    fun g() = mark("executeEnd")

    fun h() = mark(INIT_START)

    fun e() = mark(INIT_END)

    fun k() = mark("placementRendered")

    fun j(sessionId: String?, pageInstanceGuid: String?, placementId: String?) {
        sessionId?.let { points["sessionId"] = it }
        pageInstanceGuid?.let { points["pageInstanceGuid"] = it }
        placementId?.let { points["placementId"] = it }
    }

    fun f(pluginId: String, pluginName: String) {
        points["pluginId"] = pluginId
        points["pluginName"] = pluginName
    }

    suspend fun d() {
        backendClient.post("v1/timings", HashMap(points))
    }

    private companion object {
        const val INIT_START = "initStart"
        const val INIT_END = "initEnd"
    }
}
