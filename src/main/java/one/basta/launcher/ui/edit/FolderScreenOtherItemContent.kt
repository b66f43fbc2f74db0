/*
 * Draws one row for the app at a given index, with both toggle callbacks bound to that app and no
 * pick-up action.
 */
package one.basta.launcher.ui.edit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import one.basta.launcher.ui.model.SelectableApp

internal class FolderScreenOtherItemContent(
    private val items: List<SelectableApp>,
    private val onToggleMember: (SelectableApp) -> Unit,
    private val onToggleMindful: (SelectableApp) -> Unit,
    private val held: SelectableApp?,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val app = items[index]
        SelectableAppRow(
            app = app,
            onToggleFavorite = { this.onToggleMember(app) },
            onToggleMindful = { this.onToggleMindful(app) },
            enabled = held == null,
        )
    }
}
