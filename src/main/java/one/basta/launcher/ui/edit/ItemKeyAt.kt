/*
 * Maps a list index to the key of the app there, using key.
 */
package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.SelectableApp

internal class ItemKeyAt(
    private val key: (SelectableApp) -> Any,
    private val items: List<SelectableApp>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
