/*
 * Maps a list index to a content type via the item at that index; an out-of-range index throws.
 */
package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.SelectableApp

class OtherAppContentTypeAt(
    private val contentType: (SelectableApp) -> Any?,
    private val items: List<SelectableApp>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
