/*
 * Function object that ignores its argument and always returns null.
 */
package one.basta.launcher.ui.edit

internal object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? =
        null
}
