/*
 * Passes the stop to setTransitStop for the given end; resetTransitStop uses the same call with
 * null instead.
 */
package one.basta.launcher.ui

import one.basta.launcher.data.SettingsRepository
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.data.TransitStop

internal suspend fun saveTransitStop(
    repository: SettingsRepository,
    end: TransitEnd,
    stop: TransitStop,
) {
    repository.setTransitStop(end, stop)
}
