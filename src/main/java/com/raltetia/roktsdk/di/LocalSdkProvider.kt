/*
 * Supplies an SdkProvider through Compose composition; reading it where none was provided throws.
 */
package com.raltetia.roktsdk.di

import androidx.compose.runtime.compositionLocalOf

internal val LocalSdkProvider = compositionLocalOf<SdkProvider> {
    error("No sdk provider found!")
}
