package xe

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reports diagnostics to the backend.
 */
@Singleton
class d_2 @Inject constructor(private val backendClient: BackendClient) {

    suspend fun a(
        code: ne.a_2,
        message: String,
        severity: ne.c_2 = ne.c_2.ERROR,
        layoutId: String? = null,
        campaignId: String? = null
    ) {
        backendClient.post(
            "v1/diagnostics",
            mapOf(
                "code" to code.name,
                "message" to message,
                "severity" to severity.name,
                "layoutId" to layoutId,
                "campaignId" to campaignId
            )
        )
    }
}
