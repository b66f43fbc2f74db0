/*
 * Stores the app's position in favorites into heldIndex when invoked. indexOf uses equals and
 * returns the first match, so duplicates resolve to the earliest one. If the app is absent, -1 is
 * stored rather than null.
 */
package one.basta.launcher.ui.edit

import androidx.compose.runtime.MutableState
import one.basta.launcher.ui.model.SelectableApp

internal class PickUpMember(
    private val favorites: List<SelectableApp>,
    private val app: SelectableApp,
    private val heldIndex: MutableState<Int?>,
) : Function0<Unit> {

    override fun invoke() { heldIndex.value = favorites.indexOf(app) }
}
