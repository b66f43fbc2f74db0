package one.basta.launcher.ui.model

// Presentation model — precomputed strings, ready to render.

data class TransitUi(
    val where: String,
    val route: String,
    val countdown: String,
    val following: String?,
    val footer: String?,
)
