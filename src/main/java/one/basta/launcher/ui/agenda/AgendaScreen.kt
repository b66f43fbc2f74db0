/*
 * Shows the agenda as a lazy list of day labels, each followed by that day's entry rows. It loads
 * the first page once on entry and loads again whenever the last item is visible and the caller
 * has not marked the list exhausted. A page arriving changes days, which restarts the end check,
 * so short pages keep loading until the list overflows the screen or runs out.
 */
package one.basta.launcher.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.model.AgendaDay
import one.basta.launcher.ui.model.AgendaEntry
import one.basta.launcher.ui.theme.LauncherTheme

/**
 * The agenda: day labels, each followed by its entries. When the end of the list shows
 * and more may follow, [onReachedFuture] loads the next page; it also loads the first.
 */
@Composable
fun AgendaScreen(
    days: List<AgendaDay>,
    exhausted: Boolean,
    onReachedFuture: suspend () -> Unit,
    onClosed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Scroll state is shared by the list and the end-of-list check.
    val listState = rememberLazyListState()
    // derivedStateOf means this state changes only when the boolean flips, not on every scroll
    // frame; for example, with 12 items and index 11 the last one visible, it reads true.
    val reachedEnd by remember(listState) {
        derivedStateOf {
            val info = listState.layoutInfo
            // An empty list never counts as reaching the end, so the first load comes only from
            // the effect below.
            info.totalItemsCount > 0 && info.visibleItemsInfo.lastOrNull()?.index == info.totalItemsCount - 1
        }
    }
    // Loads the first page a single time, when the screen enters composition.
    LaunchedEffect(Unit) { onReachedFuture() }
    // Keyed on the value read here: a body reading the live state would start a load that the next key cancels.
    val atEnd = reachedEnd
    // Including days as a key means that when a page arrives while the end is still visible, the
    // effect runs again and loads the next page; exhausted stops this chain.
    LaunchedEffect(atEnd, exhausted, days) {
        if (atEnd && !exhausted) onReachedFuture()
    }

    // The column fills the screen, keeps clear of system bars, and applies the same side margin to
    // the header and the list.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.agenda_title),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
            // The minimum height of 48dp keeps the Done target tappable even though its text is
            // small.
            Box(
                modifier = Modifier.heightIn(min = 48.dp).clickable(onClick = onClosed),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.done),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = 32.dp),
        ) {
            // The empty message waits for exhausted, so it does not flash while the first page is
            // still loading.
            if (days.isEmpty() && exhausted) {
                item(key = "empty", content = ComposableSingletonsAgendaScreenKt.agendaEmptyItem)
            }
            // LazyColumn requires unique keys, so no two days may share a label and no entry key
            // may repeat across the whole list.
            days.forEach { day ->
                item(key = "day-${day.label}") {
                    Text(
                        text = day.label,
                        modifier = Modifier.padding(top = 20.dp, bottom = 6.dp),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.outline,
                    )
                }
                // Entries use their own key, so rows keep their identity when pages are added
                // above or below them.
                items(day.entries, key = { it.key }) { entry -> AgendaRow(entry) }
            }
        }
    }
}

/**
 * One entry row with the time in a fixed 84dp column, so every title starts at the same x, and the
 * title fills the remaining width.
 */
@Composable
private fun AgendaRow(entry: AgendaEntry, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = entry.time,
            modifier = Modifier.width(84.dp),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = entry.title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onBackground,
        )
    }
}

/**
 * Preview renders the agenda inside the app theme.
 */
@Preview
@Composable
private fun AgendaScreenPreview() {
    LauncherTheme { ComposableSingletonsAgendaScreenKt.agendaScreenPreview() }
}
