package xe

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends platform signals (impressions, engagements, dismissals, captured attributes) to the
 * backend.
 */
@Singleton
class e_2 @Inject constructor(private val backendClient: BackendClient) {

    suspend fun a(
        eventType: oe.c_2,
        layoutId: String?,
        catalogItemId: String,
        instanceGuid: String,
        jwtToken: String? = null,
        attributes: List<oe.a_2> = emptyList(),
        metadata: List<oe.a_2> = emptyList()
    ) {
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
