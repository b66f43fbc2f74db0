package one.basta.launcher.ui.settings

// Maps a list index to the content type of the item at that index.
internal class `SecondClockScreenKt$SecondClockScreen$lambda$12$lambda$11$lambda$10$$inlined$items$default$3` : Function1<Int, Any?> {
    private val contentType: Function1<Any?, Any?>
    private val items: List<*>

    public constructor(contentType: Function1<Any?, Any?>, items: List<*>) {
        this.contentType = contentType
        this.items = items
    }

    /**
     * Same lookup as for keys: index must lie within items, and the result comes from contentType
     * alone.
     */
    public override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
