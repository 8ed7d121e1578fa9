package com.raltetia.roktsdk

/**
 * Per-execute options from the partner app; a null colour mode follows the device.
 */
class RoktConfig(val colorMode: ColorMode? = null) {
    enum class ColorMode { LIGHT, DARK, SYSTEM }
}
