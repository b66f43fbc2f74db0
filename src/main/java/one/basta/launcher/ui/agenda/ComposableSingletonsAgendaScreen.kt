/*
 * Keeps composable lambdas as singletons: an empty-agenda list item and an AgendaScreen preview.
 * The empty item shows the agenda_empty string in bodyLarge type and onSurfaceVariant color, 20 dp
 * below the item above. Its LazyItemScope receiver lets it be passed straight to a lazy list's
 * item call. The preview feeds two days (Today with two timed entries, Tomorrow with one all-day
 * entry), false, and two no-op callbacks.
 */
package one.basta.launcher.ui.agenda

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.model.AgendaDay
import one.basta.launcher.ui.model.AgendaEntry

/**
 * As object properties, each lambda is built once and the same instance is reused on every
 * recomposition.
 */
internal object ComposableSingletonsAgendaScreenKt {
    // List item shown when the agenda has no entries.
    val agendaEmptyItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.agenda_empty),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 20.dp),
        )
    }

    // Preview content with sample days and no-op callbacks.
    val agendaScreenPreview: @Composable () -> Unit = {
        AgendaScreen(
            listOf(
                AgendaDay(
                    "Today",
                    listOf(
                        AgendaEntry("1", "10:00", "Standup"),
                        AgendaEntry("2", "14:30", "Dentist"),
                    ),
                ),
                AgendaDay("Tomorrow", listOf(AgendaEntry("3", "all day", "Bank holiday"))),
            ),
            false,
            {},
            {},
        )
    }
}
