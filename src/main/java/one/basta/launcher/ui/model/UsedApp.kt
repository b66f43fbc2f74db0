package one.basta.launcher.ui.model

// Presentation model — plain data, already formatted, ready to render.

data class UsedApp(
    val packageName: String,
    val label: String,
    val detail: String,
)
