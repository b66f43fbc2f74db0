package one.basta.launcher.ui.model

// One figure of today's stats: the value and what it counts.
data class Figure(val value: String, val label: String)
