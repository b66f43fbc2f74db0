/*
 * Draws one selectable-app row by its position. It passes each toggle callback, together with that
 * row's app, to OtherAppFavoriteClick and OtherAppMindfulClick.
 */
package one.basta.launcher.ui.edit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import one.basta.launcher.ui.model.EditEntry
import one.basta.launcher.ui.model.SelectableApp

internal class SelectableAppContent(
    private val items: List<SelectableApp>,
    private val onToggleFavorite: (SelectableApp) -> Unit,
    private val onToggleMindful: (SelectableApp) -> Unit,
    private val held: EditEntry?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val app = items[index]
        // enabled is true only when held is null, so a non-null held disables every row this
        // instance draws.
        SelectableAppRow(
            app = app,
            onToggleFavorite = OtherAppFavoriteClick(onToggleFavorite, app),
            onToggleMindful = OtherAppMindfulClick(onToggleMindful, app),
            enabled = held == null,
        )
    }
}
