/*
 * Collects named timestamps and page or plugin ids in one concurrent map; send() posts a snapshot
 * of that map to v1/timings.
 */
package xe

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Records the SDK's timing points (init, execute, layout answer, first render) with the ids of the
 * page and plugin they belong to, and sends them to the backend.
 */
@Singleton
class TimingsRepository @Inject constructor(private val backendClient: BackendClient) {

    /**
     * Values are either Long millisecond times from mark() or String ids; repeating a mark or an
     * id overwrites the earlier value.
     */
    private val points = ConcurrentHashMap<String, Any>()

    private fun mark(name: String) {
        points[name] = System.currentTimeMillis()
    }

    /** Clears the previous execute's points, keeping init's. */
    fun clear() {
        // Page ids and plugin names are removed too; after initStart, executeStart and pluginId
        // have been set, only initStart remains.
        points.keys.retainAll(setOf(INIT_START, INIT_END))
    }

    fun markExecuteStart() = mark("executeStart")

    fun markLayoutResponse() = mark("layoutResponse")

    fun markExecuteEnd() = mark("executeEnd")

    fun markInitStart() = mark(INIT_START)

    fun markInitEnd() = mark(INIT_END)

    fun markPlacementRendered() = mark("placementRendered")

    fun setPageIds(sessionId: String?, pageInstanceGuid: String?, placementId: String?) {
        // Null ids are skipped, so an earlier page's id stays until clear() removes it.
        sessionId?.let { points["sessionId"] = it }
        pageInstanceGuid?.let { points["pageInstanceGuid"] = it }
        placementId?.let { points["placementId"] = it }
    }

    fun setPlugin(pluginId: String, pluginName: String) {
        points["pluginId"] = pluginId
        points["pluginName"] = pluginName
    }

    suspend fun send() {
        // Copied into a HashMap so that Gson serialises a snapshot; the points are not cleared
        // after sending.
        backendClient.post("v1/timings", HashMap(points))
    }

    private companion object {
        const val INIT_START = "initStart"
        const val INIT_END = "initEnd"
    }
}
