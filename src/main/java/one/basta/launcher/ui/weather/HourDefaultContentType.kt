package one.basta.launcher.ui.weather

/** Default content type of a lazy list item: none. */
object HourDefaultContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
