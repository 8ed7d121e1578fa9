package qe

/**
 * The experience the older engine renders: the layout response with the execute's timestamps.
 */
class c2_2(
    val response: b0_2,
    val eventStartTimestamp: Long?,
    val eventEndTimestamp: Long?
)
