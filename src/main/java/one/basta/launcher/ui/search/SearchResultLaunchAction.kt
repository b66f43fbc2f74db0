/*
 * Binds one result to a launch handler, giving a callback that takes no arguments.
 */
package one.basta.launcher.ui.search

import one.basta.launcher.ui.model.SearchResult

internal class SearchResultLaunchAction(
	private val onLaunch: (SearchResult) -> Unit,
	private val result: SearchResult,
) : () -> Unit {
	override fun invoke(): Unit = onLaunch(result)
}
