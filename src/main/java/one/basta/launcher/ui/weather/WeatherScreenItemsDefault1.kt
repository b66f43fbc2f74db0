package one.basta.launcher.ui.weather

/** Default content type of a lazy list item: none. */
object WeatherScreenItemsDefault1 : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
