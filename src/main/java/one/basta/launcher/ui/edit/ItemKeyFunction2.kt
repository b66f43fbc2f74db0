/*
 * Resolves the key for the item at index p1; an out-of-range index throws.
 */
package one.basta.launcher.ui.edit

internal class ItemKeyFunction2(
    private val key: (item: Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? =
        key.invoke(this.items[p1])
}
