/*
 * Converts a lowercase first character to title case; any other string, including an empty one, is
 * returned unchanged.
 */
package com.raltetia.roktux.component

import java.util.Locale

internal object CapitalizeFirst : (String) -> CharSequence {

    override fun invoke(value: String): CharSequence {
        return if (value.isNotEmpty()) {
            StringBuilder().apply {
                val first = value[0]
                // titlecase returns a String, which can be several characters long.
                append(if (first.isLowerCase()) first.titlecase(Locale.getDefault()) else first.toString())
                append(value.substring(1))
            }.toString()
        } else value
    }
}
