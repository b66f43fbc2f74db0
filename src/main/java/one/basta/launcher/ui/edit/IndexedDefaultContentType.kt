/*
 * Looks up the entry at a list index and returns defaultContentType for it.
 */
package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.EditEntry

internal class IndexedDefaultContentType(
    private val items: List<EditEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = defaultContentType(items[index])
}
