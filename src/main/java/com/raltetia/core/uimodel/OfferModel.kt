package com.raltetia.core.uimodel

/**
 * One offer's creative: the text shown and its response options, with the ids its impressions
 * name.
 */
class OfferModel(
    val text: String,
    private val responseOptions: List<ve.z0_2>,
    private val catalogItemId: String?,
    private val instanceGuid: String?
) {
    fun a(): List<ve.z0_2> = responseOptions

    fun d(): String? = catalogItemId

    fun g(): String? = instanceGuid
}
