/*
 * Maps a list index to its key by applying key to the item at that index; index must lie within
 * items.
 */
package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.SelectableApp

class OtherAppKeyAt(
    private val key: (SelectableApp) -> Any,
    private val items: List<SelectableApp>,
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any = key(items[index])
}
