/*
 * Pages calendar events forward from a fixed start and keeps them in Compose state. Each loadMore
 * call asks gatherFrom for the window from cursor to from plus HORIZON_MILLIS. It then moves
 * cursor to the page's nextFrom and appends the events it has not seen before.
 */
package one.basta.launcher.ui.agenda

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import one.basta.launcher.data.calendar.AgendaEvent
import one.basta.launcher.data.calendar.HORIZON_MILLIS
import one.basta.launcher.data.calendar.gatherFrom

/**
 * Drives [gatherFrom] page by page and accumulates results.
 */
class AgendaPagerState(
    private val from: Long,
    private val query: suspend (Long, Long) -> List<AgendaEvent>,
) {
    var events by mutableStateOf<List<AgendaEvent>>(emptyList())
        private set
    private var cursor: Long = from
    var exhausted by mutableStateOf(false)
        private set
    private var loading = false

    suspend fun loadMore() {
        // A call made while another is running, or after the last page, does nothing.
        if (loading || exhausted) return
        loading = true
        try {
            // Look ahead at most two years from the initial start.
            val page = gatherFrom(cursor, from + HORIZON_MILLIS, query = query)
            cursor = page.nextFrom
            exhausted = page.exhausted
            if (page.events.isNotEmpty()) {
                val existing = events
                // Events are keyed by id and start together. So a repeat with the same id but a
                // different start is still added, while an exact repeat is dropped.
                val ids = existing.mapTo(mutableSetOf()) { it.id to it.start }
                events = existing + page.events.filter { (it.id to it.start) !in ids }
            }
        } finally {
            // Reset in finally, so a query that throws does not block every later call.
            loading = false
        }
    }
}
