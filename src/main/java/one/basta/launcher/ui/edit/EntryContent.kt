/*
 * Draws one edit-list row by its position: it looks up the entry, hands it to EntryRow with the
 * favorite, mindful and folder callbacks, and stores that position in heldIndex when the row asks
 * to be picked up.
 */
package one.basta.launcher.ui.edit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import one.basta.launcher.ui.model.EditEntry
import one.basta.launcher.ui.model.SelectableApp

internal class EntryContent(
    private val items: List<EditEntry>,
    private val onToggleFavorite: (SelectableApp) -> Unit,
    private val onToggleMindful: (SelectableApp) -> Unit,
    private val onOpenFolder: (String) -> Unit,
    private val heldIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, or the lookup throws.
        val entry = items[index]
        // onPickUp captures this row's index, so picking up the third row sets heldIndex to 2.
        EntryRow(
            entry = entry,
            onToggleFavorite = onToggleFavorite,
            onToggleMindful = onToggleMindful,
            onOpenFolder = onOpenFolder,
            onPickUp = { heldIndex.value = index },
        )
    }
}
