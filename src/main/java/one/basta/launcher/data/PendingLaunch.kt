package one.basta.launcher.data

/** An app launch that has not happened yet, with the label to show for it. */
data class PendingLaunch(
    val packageName: String,
    val label: String,
)
