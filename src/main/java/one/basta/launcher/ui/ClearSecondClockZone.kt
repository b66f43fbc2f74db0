/*
 * Passes null to setSecondClockZone, the same call that applySecondClockZone gives an id.
 */
package one.basta.launcher.ui

import one.basta.launcher.data.SettingsRepository

internal suspend fun clearSecondClockZone(repository: SettingsRepository) {
    repository.setSecondClockZone(null)
}
