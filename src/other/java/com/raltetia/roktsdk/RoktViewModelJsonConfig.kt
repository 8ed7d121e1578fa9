/*
 * Configures a JSON builder so decoding skips keys without matching properties.
 */
package com.raltetia.roktsdk

import Sa.JsonBuilder

private val RoktViewModelJsonConfig: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = true
}
