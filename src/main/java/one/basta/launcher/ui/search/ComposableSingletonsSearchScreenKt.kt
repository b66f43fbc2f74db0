/*
 * Defines a composable lambda that renders SearchScreen for a fixed query and sample results, so
 * the screen can be drawn without live data.
 */
package one.basta.launcher.ui.search

import androidx.compose.runtime.Composable
import one.basta.launcher.data.AppUsage
import one.basta.launcher.ui.model.SearchResult

/**
 * Object properties are initialized once, so every reader of the lambda gets the same instance.
 */
internal object ComposableSingletonsSearchScreenKt {
	/** The search screen for the query "ma" with three sample results. */
	val searchScreenPreview: @Composable () -> Unit = {
		val previewResults = listOf(
			SearchResult("Maps", "com.example.maps"),
			SearchResult("Mastodon", "com.example.mastodon", AppUsage(12, 4)),
			SearchResult("Camera", "com.example.camera"),
		)
		SearchScreen(
			"ma",
			previewResults,
			{},
			{},
		)
	}
}
