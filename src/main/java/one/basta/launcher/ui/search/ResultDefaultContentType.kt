/*
 * Answers null for every item; one shared `(Any?) -> Nothing?` function value.
 */
package one.basta.launcher.ui.search

object ResultDefaultContentType : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}
