package one.basta.launcher.ui.model

import one.basta.launcher.data.AppUsage

// One searchable row — an app, with its usage when available.
data class SearchResult(
    val label: String,
    val packageName: String,
    val usage: AppUsage? = null
)
