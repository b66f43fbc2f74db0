package one.basta.launcher.ui.settings

// Maps a list index to the key of the item at that index.
internal class `SecondClockScreenKt$SecondClockScreen$lambda$12$lambda$11$lambda$10$$inlined$items$default$2` : Function1<Int, Any?> {
    private val key: Function1<Any?, Any?>
    private val items: List<*>

    public constructor(key: Function1<Any?, Any?>, items: List<*>) {
        this.key = key
        this.items = items
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside items; key must accept every element.
     */
    public override operator fun invoke(index: Int): Any? = key.invoke(items[index])
}
