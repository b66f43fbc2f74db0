/*
 * Draws the search result at a given list index as a row whose click passes that result to the
 * launch handler.
 */
package one.basta.launcher.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import one.basta.launcher.ui.model.SearchResult

class ResultContent(
	private val items: List<SearchResult>,
	private val onLaunch: (SearchResult) -> Unit,
) {
	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		val result = items[index]
		// The action is rebuilt only when the handler or result changes, which keeps the row's
		// click callback stable across recompositions.
		val onClick = remember(onLaunch, result) { SearchResultLaunchAction(onLaunch, result) }
		SearchResultRow(result, onClick)
	}
}
