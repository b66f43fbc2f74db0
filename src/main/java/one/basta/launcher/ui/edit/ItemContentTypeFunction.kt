/*
 * Adapts a per-item content-type function to an index-based one by looking up items[p1].
 */
package one.basta.launcher.ui.edit

internal class ItemContentTypeFunction(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? =
        contentType.invoke(this.items[p1])
}
