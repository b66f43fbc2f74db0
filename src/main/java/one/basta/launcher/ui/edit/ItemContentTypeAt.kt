/*
 * Maps a list index to the content type of the app there, using contentType.
 */
package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.SelectableApp

internal class ItemContentTypeAt(
    private val contentType: (SelectableApp) -> Any?,
    private val items: List<SelectableApp>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
