/*
 * Keeps two composable lambdas as single stored values and hands them out through accessors, so
 * every call returns the same lambda object instead of building a new one. One draws the muted
 * empty-list message inside a lazy list item. The other renders StopPickerScreen with three sample
 * stop rows, the last with null destinations, and four no-op callbacks.
 */
package one.basta.launcher.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import one.basta.launcher.R
import one.basta.launcher.ui.model.StopRow

/**
 * The preview passes StopPickerScreen's arguments by position, so reordering that function's
 * parameters would silently change what "home", "Flora", false and true feed into.
 */
internal object `ComposableSingletons$StopPickerScreenKt` {
    // Message shown as the only list item when there are no stops.
    private val emptyListItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.stop_picker_empty),
            modifier = Modifier.padding(vertical = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
    }

    // Sample content for previewing the stop picker.
    private val stopPickerPreview: @Composable () -> Unit = {
        StopPickerScreen(
            "home",
            "Flora",
            listOf(
                StopRow(stopId = "U693Z1P", stopName = "Flora · A", destinations = "22 → Nádraží Hostivař · 5 → Ústřední dílny DP"),
                StopRow(stopId = "U693Z2P", stopName = "Flora · B", destinations = "22 → Bílá Hora · 5 → Sídliště Barrandov"),
                StopRow(stopId = "U693Z3P", stopName = "Flora · C", destinations = null),
            ),
            false,
            true,
            {},
            {},
            {},
            {},
        )
    }

    /**
     * Returns the stored emptyListItem; its LazyItemScope receiver means it can only run inside a
     * lazy list item block.
     */
    internal fun `getLambda$519426811`(): @Composable LazyItemScope.() -> Unit = emptyListItem

    /**
     * Returns the stored stopPickerPreview, which takes no receiver and can run as any plain
     * composable content.
     */
    internal fun `getLambda$_2035693882`(): @Composable () -> Unit = stopPickerPreview
}
