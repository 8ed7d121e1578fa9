/*
 * A plain holder that compares by identity; text is a public property, while the other fields, two
 * of them nullable, are read through accessor functions.
 */
package com.raltetia.core.uimodel

/**
 * One offer's creative: the text shown and its response options, with the ids its impressions
 * name.
 */
class OfferModel(
    val text: String,
    private val responseOptions: List<ve.ResponseOption>,
    private val catalogItemId: String?,
    private val instanceGuid: String?
) {
    fun responseOptions(): List<ve.ResponseOption> = responseOptions

    fun catalogItemId(): String? = catalogItemId

    fun instanceGuid(): String? = instanceGuid
}
