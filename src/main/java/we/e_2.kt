package we

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's font family store.
 */
@Singleton
class e_2 @Inject constructor() : ge.b_2
