package one.basta.launcher.ui.model

// The next upcoming calendar event: its title plus a short when-label.
data class NextEventSummary(
    val title: String,
    val whenText: String
)
