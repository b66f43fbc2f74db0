package one.basta.launcher.ui.settings

// Default content type for the time zone list items: none.
internal object `SecondClockScreenKt$SecondClockScreen$lambda$12$lambda$11$lambda$10$$inlined$items$default$1` : Function1<Any?, Any?> {
    /**
     * Returning null gives every item the same unset content type.
     */
    public override operator fun invoke(it: Any?): Nothing? = null
}
