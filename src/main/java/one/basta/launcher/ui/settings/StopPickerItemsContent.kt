/*
 * Draws the stop list entry at the given index as a choice row that reports a click through
 * onSelect.
 */
package one.basta.launcher.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import one.basta.launcher.ui.model.StopRow

@Composable
internal fun LazyItemScope.StopPickerItemsContent(
    index: Int,
    items: List<StopRow>,
    onSelect: (StopRow) -> Unit,
) {
    val row = items[index]
    // The click lambda is remembered with onSelect and row as keys, so it is reused until either
    // changes.
    StopChoiceRow(row, remember(onSelect, row) { { onSelect(row) } })
}
