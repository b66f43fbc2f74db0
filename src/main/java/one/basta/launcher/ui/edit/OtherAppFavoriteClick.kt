/*
 * Binds one app to the favorite callback as a no-argument action for its row.
 */
package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.SelectableApp

internal class OtherAppFavoriteClick(
    private val onToggleFavorite: (SelectableApp) -> Unit,
    private val app: SelectableApp,
) : Function0<Unit> {

    override fun invoke() { onToggleFavorite(app) }
}
