package one.basta.launcher.ui.weather

/** Maps an item index to the content type of the item at that index. */
class HourContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
