package qe

/**
 * The experience the older engine renders: the layout response with the execute's timestamps.
 */
class LegacyExperience(
    val response: PlacementResponse,
    val eventStartTimestamp: Long?,
    val eventEndTimestamp: Long?
)
