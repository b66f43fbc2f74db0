package one.basta.launcher.ui.model

// One forecast hour, formatted for display. [startsNewDay] marks the first hour
// of a new calendar day.
data class HourForecast(
    val at: Long,
    val time: String,
    val temperature: String,
    val condition: String,
    val chance: String?,
    val startsNewDay: Boolean
)
