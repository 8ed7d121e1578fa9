/*
 * Keeps open sessions in a concurrent map keyed by catalog item id. startSession() stores a
 * session with the current time. endSession() removes it and sends the elapsed time from the
 * injected scope.
 */
package xe

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Times how long the user stays on an offer's URL: startSession() starts it when the URL opens,
 * endSession() ends it when the user comes back and sends the time as a signal.
 */
@Singleton
class TimeOnSiteRepository @Inject constructor(
    private val eventRepository: EventRepository,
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

    suspend fun startSession(layoutId: String, catalogItemId: String, instanceGuid: String, jwtToken: String, missingUrl: Boolean) {
        /**
         * A second start for the same catalog item replaces the first, so its timing restarts from
         * now.
         */
        sessions[catalogItemId] = Session(layoutId, instanceGuid, jwtToken, missingUrl, System.currentTimeMillis())
    }

    fun endSession(catalogItemId: String, missingUrl: Boolean) {
        // An end with no open session does nothing; because remove() is atomic, two ends for one
        // item send only once.
        val session = sessions.remove(catalogItemId) ?: return
        scope.launch {
            // runCatching swallows send failures, so a lost signal is neither retried nor
            // reported.
            runCatching {
                // The elapsed time is measured when the launched coroutine runs. A start at 1000
                // ms and a send at 4500 ms give timeOnSite 3500, and missingUrl is true if either
                // the start or the end said so.
                eventRepository.sendSignal(
                    oe.SignalType.SignalTimeOnSite,
                    session.layoutId,
                    catalogItemId,
                    session.instanceGuid,
                    session.jwtToken,
                    attributes = listOf(
                        oe.SignalAttribute("timeOnSite", (System.currentTimeMillis() - session.start).toString()),
                        oe.SignalAttribute("missingUrl", (missingUrl || session.missingUrl).toString())
                    )
                )
            }
        }
    }
}
