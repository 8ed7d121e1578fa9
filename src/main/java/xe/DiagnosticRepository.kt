/*
 * Posts one diagnostic to v1/diagnostics as a map of the code and severity names, the message and
 * optional ids; severity defaults to ERROR.
 */
package xe

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reports diagnostics to the backend.
 */
@Singleton
class DiagnosticRepository @Inject constructor(private val backendClient: BackendClient) {

    suspend fun sendDiagnostic(
        code: ne.DiagnosticCode,
        message: String,
        severity: ne.DiagnosticSeverity = ne.DiagnosticSeverity.ERROR,
        layoutId: String? = null,
        campaignId: String? = null
    ) {
        // Nothing is caught here, so a non-2xx answer or a network error from post() propagates to
        // the caller.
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
