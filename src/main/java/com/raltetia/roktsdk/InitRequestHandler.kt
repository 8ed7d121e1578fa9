/*
 * The flow is cold: the init request is posted each time the flow is collected, not when init is
 * called.
 */
package com.raltetia.roktsdk

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

import xe.BackendClient

/**
 * Sends the init request and sets the SDK's state from the answer: INITIALZED, or INIT_FAILED
 * when the request fails. It emits the state once it is initialised.
 */
class InitRequestHandler @Inject constructor(
    private val backendClient: BackendClient,
    private val roktSdkConfig: se.SdkConfig
) {
    fun init(fontPostScriptNames: Set<String>, fontFilePathMap: Map<String, String>): Flow<se.InitState> =
        flow {
            // Only the font map's keys go into the body, so its file paths are never sent.
            backendClient.post(
                "v1/init",
                mapOf("fontPostScriptNames" to fontPostScriptNames, "fonts" to fontFilePathMap.keys)
            )
            roktSdkConfig.update(se.InitState.INITIALZED)
            emit(se.InitState.INITIALZED)
        }.catch {
            // catch records the failure and swallows it, so a failed init ends the flow without
            // emitting anything.
            roktSdkConfig.update(se.InitState.INIT_FAILED)
        }
}
