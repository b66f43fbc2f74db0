/*
 * Calls setTransitStop with a null stop for the given end, the counterpart of saveTransitStop.
 */
package one.basta.launcher.ui

import one.basta.launcher.data.SettingsRepository
import one.basta.launcher.data.TransitEnd

internal suspend fun resetTransitStop(repository: SettingsRepository, end: TransitEnd) {
    repository.setTransitStop(end, null)
}
