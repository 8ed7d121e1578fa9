package we

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's font family store.
 */
@Singleton
class AppFontFamilyStore @Inject constructor() : ge.FontFamilyStore
