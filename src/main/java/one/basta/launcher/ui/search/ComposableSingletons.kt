@file:Suppress("unused")

package one.basta.launcher.ui.search

import androidx.compose.runtime.Composable

import one.basta.launcher.data.AppUsage
import one.basta.launcher.ui.model.SearchResult

/** Holder for `SearchScreen`'s preview lambda. */
internal object ComposableSingletons {

    /** The composable the preview renders. */
    @JvmField
    val lambda: @Composable () -> Unit = {
        SearchScreen(
            query = "ma",
            results = listOf(
                SearchResult("Maps", "com.example.maps"),
                SearchResult("Mastodon", "com.example.mastodon", AppUsage(minutesToday = 12, opensToday = 4)),
                SearchResult("Camera", "com.example.camera"),
            ),
            onQueryChange = {},
            onLaunch = {},
        )
    }
}
