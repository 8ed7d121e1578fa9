/*
 * Parameterless callback whose invocation has no effect at all.
 */
package com.raltetia.roktsdk.ui

internal object RoktScreenNoOpAction2 : () -> Unit { override fun invoke() {} }
