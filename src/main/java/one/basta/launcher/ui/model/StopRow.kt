package one.basta.launcher.ui.model

// One stop as the transit editor lists it: its stored id, title, and
// optional directions.
data class StopRow(
    val stopId: String,
    val title: String,
    val directions: String?
)
