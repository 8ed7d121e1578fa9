/*
 * Handles a successful experience response. Without plugins it reports a NO_WIDGET unload and a
 * PlacementFailure to each listener. Otherwise it stores the tokens of every plugin, offer and
 * creative in tokenMap, then routes each plugin by type. Modal types emit a StartModalActivity
 * effect, and other types serialize the response, load the layout and publish a success state. If
 * any plugin was handled, the layout is cached once at the end.
 */
package com.raltetia.roktsdk

import f8.ExperienceResponse
import f8.PluginType
import kotlinx.serialization.encodeToString

private suspend fun RoktViewModel.successResponseCoroutine(experience: ExperienceResponse) {
    // Set only by the modal and inline branches, so a response whose plugins all lack a type
    // caches nothing.
    var isLayoutSaved = false

    if (experience.plugins.isNullOrEmpty()) {
        eventsCallback?.onUnload(Rokt.UnloadReasons.NO_WIDGET)
        roktEventListeners.forEach { listener ->
            listener.onEvent(RoktEvent.PlacementFailure())
        }
    } else {
        experience.plugins?.forEachIndexed { _, pluginContainer ->
            pluginContainer.plugin.config.let { roktPluginConfig ->
                tokenMap[roktPluginConfig.instanceGuid] = roktPluginConfig.token

                roktPluginConfig.offers.forEach { offer ->
                    tokenMap[offer.instanceGuid] = offer.token
                    offer.layout?.creative?.let { creative ->
                        tokenMap[creative.instanceGuid] = creative.token
                    }
                }

                when (roktPluginConfig.type) {
                    // A plugin without a type fails with reason UNKNOWN, and the loop still goes
                    // on to the next plugin.
                    null -> {
                        handleResponseFailure(Rokt.UnloadReasons.UNKNOWN)
                    }
                    PluginType.FullScreen,
                    PluginType.BottomSheet -> {
                        setEffect {
                            // The copied partnerInfo marks isFullScreen only for FullScreen, which
                            // tells it apart from BottomSheet.
                            RoktSdkContract.Effect.StartModalActivity(
                                context = applicationStateRepository.currentActivity,
                                partnerInfo = partnerInfo.copy(
                                    isFullScreen = pluginContainer.plugin.config.type ==
                                        PluginType.FullScreen
                                ),
                                pluginId = pluginContainer.plugin.id
                            )
                        }
                        isLayoutSaved = true
                    }
                    else -> {
                        // Overwrites the shared plugin field, and each later inline plugin also
                        // replaces experienceResponse and pluginViewState.
                        plugin = pluginContainer.plugin

                        // Serialize only the selected plugin when the response carries several
                        experienceResponse = (if ((experience.plugins?.size ?: 0) > 1) {
                            // For example, three plugins shrink to the single one whose id matches
                            // plugin.id before encoding.
                            experience.copy(plugins = experience.plugins?.filter { it.plugin.id == plugin.id })
                        } else {
                            experience
                        }).let { resp ->
                            json.encodeToString<ExperienceResponse>(resp)
                        }

                        pluginViewState = roktLayoutRepository.loadLayout(
                            trigger = partnerInfo.viewName,
                            attributes = partnerInfo.attributes,
                            partnerCacheConfig = partnerInfo.partnerCacheConfig,
                            pluginId = plugin.id
                        )

                        // Pairs the encoded JSON with the loaded layout mapped to a view state, or
                        // null when loadLayout returned null.
                        setSuccessState(
                            RoktSdkContract.SdkViewState(
                                experience = experienceResponse,
                                viewState = pluginViewState?.toRoktViewState()
                            )
                        )
                        isLayoutSaved = true
                    }
                }
            }
        }

        // Runs once after the loop and is keyed by partner info, not by plugin.
        if (isLayoutSaved) {
            roktLayoutRepository.cacheLayout(
                partnerInfo.viewName,
                partnerInfo.attributes,
                partnerInfo.partnerCacheConfig
            )
        }
    }
}
