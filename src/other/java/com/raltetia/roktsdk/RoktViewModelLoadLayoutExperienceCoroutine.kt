/*
 * A suspending RoktViewModel extension whose only action is calling timingsRepository.record.
 */
package com.raltetia.roktsdk

private suspend fun RoktViewModel.loadLayoutExperienceCoroutine() {
    timingsRepository.record()
}
