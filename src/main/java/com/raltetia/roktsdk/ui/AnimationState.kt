package com.raltetia.roktsdk.ui

/**
 * Whether a distribution's content is faded in or out.
 */
enum class AnimationState {
    Show,
    Hide,
}
