package one.basta.launcher.ui.model

// One launchable app as listed for selection — its label, whether it's
// already a favorite, and whether it's flagged mindful.
data class SelectableApp(
    val label: String,
    val packageName: String,
    val isFavorite: Boolean,
    val isMindful: Boolean
)
