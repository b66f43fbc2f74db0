/*
 * Function object returning null for every argument it is passed.
 */
package one.basta.launcher.ui.edit

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? =
        null
}
