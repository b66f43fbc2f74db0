package one.basta.launcher.data.calendar

/**
 * One page of the agenda plus the resume point. [nextFrom] is where the
 * scan stopped. When [exhausted] is false the page filled up before the
 * horizon and [nextFrom] is mid-horizon, so more events may follow; when
 * [exhausted] is true the scan reached the horizon.
 */
data class AgendaPage(
    val events: List<AgendaEvent>,
    val nextFrom: Long,
    val exhausted: Boolean,
)
