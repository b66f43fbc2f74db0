/*
 * A function object that returns null for any item passed in.
 */
package one.basta.launcher.ui.settings

internal object StopPickerItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
