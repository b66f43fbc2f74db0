/*
 * Toggles by the app's package name alone, so no other SelectableApp field is used.
 */
package one.basta.launcher.ui

import one.basta.launcher.data.FavoritesRepository
import one.basta.launcher.ui.model.SelectableApp

internal suspend fun toggleFavoriteApp(repository: FavoritesRepository, app: SelectableApp) {
    repository.toggleFavorite(app.packageName)
}
