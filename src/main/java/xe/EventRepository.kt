/*
 * Posts one signal to v1/events with the type's name, the ids, an optional JWT and the attribute
 * lists, stamped with the device clock at send time.
 */
package xe

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends platform signals (impressions, engagements, dismissals, captured attributes) to the
 * backend.
 */
@Singleton
class EventRepository @Inject constructor(private val backendClient: BackendClient) {

    suspend fun sendSignal(
        eventType: oe.SignalType,
        layoutId: String?,
        catalogItemId: String,
        instanceGuid: String,
        jwtToken: String? = null,
        attributes: List<oe.SignalAttribute> = emptyList(),
        metadata: List<oe.SignalAttribute> = emptyList()
    ) {
        // The timestamp is read when post() is called, not when the signal happened, so a delayed
        // call reports the later time; errors from post() propagate to the caller.
        backendClient.post(
            "v1/events",
            mapOf(
                "eventType" to eventType.name,
                "layoutId" to layoutId,
                "catalogItemId" to catalogItemId,
                "instanceGuid" to instanceGuid,
                "jwtToken" to jwtToken,
                "attributes" to attributes,
                "metadata" to metadata,
                "timestamp" to System.currentTimeMillis()
            )
        )
    }
}
