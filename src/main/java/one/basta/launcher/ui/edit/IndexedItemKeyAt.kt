/*
 * Turns a key function of index and entry into one taking only the index.
 */
package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.EditEntry

internal class IndexedItemKeyAt(
    private val key: (Int, EditEntry) -> Any,
    private val items: List<EditEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
