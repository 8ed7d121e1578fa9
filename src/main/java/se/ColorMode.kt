package se

/**
 * The partner's colour mode: forced light, forced dark, or whatever the device uses.
 */
enum class ColorMode { LIGHT, DARK, SYSTEM }
