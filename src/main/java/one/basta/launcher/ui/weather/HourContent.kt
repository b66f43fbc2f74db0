/*
 * Draws one row of a lazy hourly forecast list. The item at the index is drawn by HourRow, with a
 * dimmed "tomorrow" label above it when needed.
 */
package one.basta.launcher.ui.weather

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.model.HourForecast

/** Content of one hourly forecast row, preceded by a "tomorrow" label when a new day starts. */
class HourContent(private val items: List<*>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The list is untyped, so this cast throws if an item is not an HourForecast, and an
        // out-of-range index throws too.
        val forecast = items[index] as HourForecast
        // Only rows flagged as starting a new day get the label, drawn inside the same list item.
        if (forecast.startsNewDay) {
            Text(
                text = stringResource(R.string.weather_tomorrow),
                modifier = Modifier.padding(top = 20.dp, bottom = 6.dp),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.outline,
            )
        }
        HourRow(forecast)
    }
}
