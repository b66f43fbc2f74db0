/*
 * Passes only the app's packageName to toggleMindful; no other SelectableApp field is used.
 */
package one.basta.launcher.ui

import one.basta.launcher.data.FavoritesRepository
import one.basta.launcher.ui.model.SelectableApp

internal suspend fun toggleMindfulApp(repository: FavoritesRepository, app: SelectableApp) {
    repository.toggleMindful(app.packageName)
}
