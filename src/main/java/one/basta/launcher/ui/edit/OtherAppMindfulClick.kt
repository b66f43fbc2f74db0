/*
 * Binds one app to the mindful callback as a no-argument action for its row.
 */
package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.SelectableApp

internal class OtherAppMindfulClick(
    private val onToggleMindful: (SelectableApp) -> Unit,
    private val app: SelectableApp,
) : Function0<Unit> {

    override fun invoke() { onToggleMindful(app) }
}
