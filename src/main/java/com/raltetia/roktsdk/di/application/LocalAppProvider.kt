/*
 * Supplies an AppProvider through Compose composition; reading it where none was provided throws
 * IllegalStateException.
 */
package com.raltetia.roktsdk.di.application

import androidx.compose.runtime.compositionLocalOf

val LocalAppProvider = compositionLocalOf<AppProvider> {
    throw IllegalStateException("No app provider found!")
}
