package one.basta.launcher.ui.settings

private object StopPickerItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
