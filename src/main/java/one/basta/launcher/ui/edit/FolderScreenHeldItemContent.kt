package one.basta.launcher.ui.edit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import one.basta.launcher.ui.model.SelectableApp

internal class FolderScreenHeldItemContent(
    private val items: List<SelectableApp>,
    private val onToggleMember: (SelectableApp) -> Unit,
    private val onToggleMindful: (SelectableApp) -> Unit,
    private val held: SelectableApp?,
) {
    @Composable
    operator fun invoke(
        p1: LazyItemScope,
        p2: Int,
    ) {
        val app = this.items[p2]
        SelectableAppRow(
            app = app,
            onToggleFavorite = { this.onToggleMember(app) },
            onToggleMindful = { this.onToggleMindful(app) },
            enabled = held == null,
        )
    }
}
