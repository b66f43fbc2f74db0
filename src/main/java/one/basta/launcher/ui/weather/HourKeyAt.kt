package one.basta.launcher.ui.weather

/** Maps an item index to the key of the item at that index. */
class HourKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
