/*
 * Keeps one AgendaPagerState across recompositions.
 */
package one.basta.launcher.ui.agenda

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import one.basta.launcher.data.calendar.AgendaEvent

@Composable
fun rememberAgendaPagerState(
    from: Long,
    query: suspend (Long, Long) -> List<AgendaEvent>,
): AgendaPagerState {
    // Only from is a key, so a new query with the same from keeps the old state.
    return remember(from) { AgendaPagerState(from, query) }
}
