/*
 * Forwards the key string unchanged to setGolemioKey, without trimming or validating it.
 */
package one.basta.launcher.ui

import one.basta.launcher.data.SettingsRepository

internal suspend fun saveGolemioKey(repository: SettingsRepository, key: String) {
    repository.setGolemioKey(key)
}
