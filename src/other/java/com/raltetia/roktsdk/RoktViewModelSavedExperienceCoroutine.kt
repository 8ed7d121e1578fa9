/*
 * Suspending RoktViewModel extension that only passes the experience to handleSavedExperience.
 */
package com.raltetia.roktsdk

import f8.ExperienceResponse

private suspend fun RoktViewModel.savedExperienceCoroutine(experience: ExperienceResponse) {
    handleSavedExperience(experience)
}
