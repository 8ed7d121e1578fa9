package xe

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Times how long the user stays on an offer's URL: a() starts the session when the URL opens,
 * b() ends it when the user comes back and sends the time as a signal.
 */
@Singleton
class i_2 @Inject constructor(
    private val eventRepository: e_2,
    private val scope: CoroutineScope
) {
    private class Session(
        val layoutId: String,
        val instanceGuid: String,
        val jwtToken: String,
        val missingUrl: Boolean,
        val start: Long
    )

    private val sessions = ConcurrentHashMap<String, Session>()

    suspend fun a(layoutId: String, catalogItemId: String, instanceGuid: String, jwtToken: String, missingUrl: Boolean) {
        sessions[catalogItemId] = Session(layoutId, instanceGuid, jwtToken, missingUrl, System.currentTimeMillis())
    }

    fun b(catalogItemId: String, missingUrl: Boolean) {
        val session = sessions.remove(catalogItemId) ?: return
        scope.launch {
            runCatching {
                eventRepository.a(
                    oe.c_2.SignalTimeOnSite,
                    session.layoutId,
                    catalogItemId,
                    session.instanceGuid,
                    session.jwtToken,
                    attributes = listOf(
                        oe.a_2("timeOnSite", (System.currentTimeMillis() - session.start).toString()),
                        oe.a_2("missingUrl", (missingUrl || session.missingUrl).toString())
                    )
                )
            }
        }
    }
}
