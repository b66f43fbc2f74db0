/*
 * Stores only the chosen option's id through setSecondClockZone, never the whole option object.
 */
package one.basta.launcher.ui

import one.basta.launcher.data.SettingsRepository
import one.basta.launcher.data.TimeZoneOption

internal suspend fun applySecondClockZone(repository: SettingsRepository, zone: TimeZoneOption) {
    repository.setSecondClockZone(zone.id)
}
