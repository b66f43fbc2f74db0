package one.basta.launcher.data

/**
 * Immutable snapshot of an installed, launchable app.
 */
data class AppInfo(
    val label: String,
    val packageName: String,
)
