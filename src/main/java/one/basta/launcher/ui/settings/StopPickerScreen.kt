/*
 * A stop search and pick screen that holds no search state of its own: the caller supplies the
 * query, results and flags, and gets each edit, pick, clear or finish back through the callbacks.
 * The screen shows a header with a Done action, a hint and a filter field that takes focus on
 * entry, then one lazy list. That list holds the result rows, an optional message for no results
 * and an optional clear action. StopChoiceRow draws one stop as a tappable title over a line of
 * directions.
 */
package one.basta.launcher.ui.settings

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.edit.FilterField
import one.basta.launcher.ui.edit.QuietAction
import one.basta.launcher.ui.model.StopRow
import one.basta.launcher.ui.theme.LauncherTheme

// Free text search screen for picking a stop.

@Composable
fun StopPickerScreen(
    label: String,
    query: String,
    results: List<StopRow>,
    searching: Boolean,
    canClear: Boolean,
    onQueryChange: (String) -> Unit,
    onSelect: (StopRow) -> Unit,
    onClear: () -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val focus = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once, on first composition, and not again as the query
    // changes. It runs after composition, by which point the requester is attached to the filter
    // field.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // The background comes before safeDrawingPadding, so it fills the area behind the system bars
    // while the content is inset.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.stop_picker_title, label),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
            Box(
                modifier = Modifier.heightIn(min = 48.dp).clickable(onClick = onDone),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(R.string.done),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Text(
            stringResource(R.string.stop_picker_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.outline,
        )

        FilterField(
            filter = query,
            onFilterChange = onQueryChange,
            placeholder = stringResource(R.string.stop_picker_placeholder),
            modifier = Modifier.focusRequester(focus).padding(top = 16.dp, bottom = 8.dp),
        )

        // fillMaxSize here takes the height left in the Column under the header and field, so only
        // the list scrolls.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 32.dp),
        ) {
            // Each row's key is built from its stopId. Compose requires keys in one lazy list to
            // be distinct, so results should not repeat a stopId, and none should equal the
            // literal keys "empty" or "clear".
            items(
                results.size,
                key = StopPickerItemsKey({ it.stopId }, results),
                contentType = StopPickerItemsContentType(StopPickerItemsDefaultContentType, results),
            ) { StopPickerItemsContent(it, results, onSelect) }
            // The message needs all three conditions. A blank query shows nothing, and so does a
            // query whose search is still running. For example, "gure" with no results and
            // searching true shows no message until searching turns false.
            if (results.isEmpty() && query.isNotBlank() && !searching) {
                item(key = "empty") {
                    Text(
                        stringResource(R.string.stop_picker_empty),
                        modifier = Modifier.padding(vertical = 10.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
            // The clear action comes after the results and any empty message, so it sits at the
            // end of the list.
            if (canClear) {
                item(key = "clear") {
                    QuietAction(
                        text = stringResource(R.string.stop_picker_clear),
                        onClick = onClear,
                        modifier = Modifier.padding(top = 16.dp),
                    )
                }
            }
        }
    }
}

/**
 * The whole width is clickable, and the padding is applied after clickable, so the vertical
 * padding is part of the tap area.
 */
@Composable
internal fun StopChoiceRow(row: StopRow, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
    ) {
        Text(
            row.title,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onBackground,
        )
        // A null directions value falls back to a fixed string. The third row in the preview shows
        // this case.
        Text(
            row.directions ?: stringResource(R.string.stop_picker_nothing_leaving),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.outline,
        )
    }
}

@Preview
@Composable
private fun StopPickerScreenPreview() {
    LauncherTheme {
        // The preview uses searching = false with non-empty results, so no empty message appears,
        // and canClear = false, so the clear action is hidden.
        StopPickerScreen(
            label = "home",
            query = "gure",
            results = listOf(
                StopRow("9021012087001001", "Gürtel", "U4 → Hütteldorf · 4 min"),
                StopRow("9021012087002003", "Gürtel", "U6 → Siebenhirten · 9 min"),
                StopRow("9021012087001005", "Gürtel", null),
            ),
            searching = false,
            canClear = false,
            onQueryChange = {}, onSelect = {}, onClear = {}, onDone = {},
        )
    }
}
