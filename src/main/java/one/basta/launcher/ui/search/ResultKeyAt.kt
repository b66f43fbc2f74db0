/*
 * Turns a per-result key function into a lookup by list index.
 */
package one.basta.launcher.ui.search

import one.basta.launcher.ui.model.SearchResult

class ResultKeyAt(
	private val key: (SearchResult) -> Any,
	private val items: List<SearchResult>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		// An index outside items throws.
		return key(items[index])
	}
}
