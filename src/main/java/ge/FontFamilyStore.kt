package ge

/**
 * Holds the font families a placement's texts are drawn with.
 */
interface FontFamilyStore
