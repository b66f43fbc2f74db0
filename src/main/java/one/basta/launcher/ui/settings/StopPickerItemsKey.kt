/*
 * Wraps a per-row key function as a lookup by index; an index outside the list throws.
 */
package one.basta.launcher.ui.settings

import one.basta.launcher.ui.model.StopRow

internal class StopPickerItemsKey(
    private val key: (StopRow) -> Any,
    private val items: List<StopRow>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
