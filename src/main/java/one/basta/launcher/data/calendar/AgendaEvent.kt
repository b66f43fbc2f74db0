package one.basta.launcher.data.calendar

/**
 * One calendar event, normalised to epoch millis.
 */
data class AgendaEvent(
    val id: Long,
    val title: String,
    val start: Long,
    val end: Long,
    val allDay: Boolean,
)
