package com.raltetia.roktsdk

/* Extracted logic from RoktInternalImplementation.execute */
internal suspend fun sendTimingsOnEmitFirst(
    implementation: RoktInternalImplementation,
) {
    // Identical to sendTimingsOnEmitSecond; both only send the collected timings.
    implementation.sendTimings()
}

/* Extracted logic from RoktInternalImplementation.execute */
internal suspend fun sendTimingsOnEmitSecond(
    implementation: RoktInternalImplementation,
) {
    implementation.sendTimings()
}
