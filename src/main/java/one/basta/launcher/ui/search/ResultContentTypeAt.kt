/*
 * Turns a per-result content-type function into a lookup by list index.
 */
package one.basta.launcher.ui.search

import one.basta.launcher.ui.model.SearchResult

class ResultContentTypeAt(
	private val contentType: (SearchResult) -> Any?,
	private val items: List<SearchResult>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		// An index outside items throws.
		return contentType(items[index])
	}
}
