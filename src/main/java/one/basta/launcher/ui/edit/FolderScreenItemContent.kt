/*
 * Draws one row for the app at a given index, binds both toggle callbacks to that app, and passes
 * a PickUpMember built from the members list, the app and the heldIndex state; every row from one
 * instance shares that same state object.
 */
package one.basta.launcher.ui.edit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import one.basta.launcher.ui.model.SelectableApp

internal class FolderScreenItemContent(
    private val items: List<SelectableApp>,
    private val onToggleMember: (SelectableApp) -> Unit,
    private val onToggleMindful: (SelectableApp) -> Unit,
    private val members: List<SelectableApp>,
    private val heldIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or List.get throws.
        val app = items[index]
        SelectableAppRow(
            app = app,
            onToggleFavorite = { this.onToggleMember(app) },
            onToggleMindful = { this.onToggleMindful(app) },
            onPickUp = PickUpMember(members, app, heldIndex),
        )
    }
}
