/*
 * Wraps a per-row content type function as a lookup by index into a fixed stop list.
 */
package one.basta.launcher.ui.settings

import one.basta.launcher.ui.model.StopRow

internal class StopPickerItemsContentType(
    private val contentType: (StopRow) -> Any?,
    private val items: List<StopRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
