/*
 * Draws a full-screen weather view: a header with the current temperature and condition plus a
 * Done control, then either a scrolling list of hourly forecasts or a message when there are none.
 * WeatherScreen owns the layout and builds each list item's key, content type and content from the
 * hours list. HourRow lays out a single forecast as a row of aligned columns. Tapping Done only
 * calls the onDone callback that was passed in, and the screen keeps no state of its own.
 */
package one.basta.launcher.ui.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.model.HourForecast
import one.basta.launcher.ui.model.WeatherSummary
import one.basta.launcher.ui.theme.LauncherTheme

/**
 * Full-screen hourly forecast with the current conditions at the top.
 * Done invokes [onDone].
 *
 * Each line shows: time, temperature, condition, and optional chance.
 */
@Composable
fun WeatherScreen(
    now: WeatherSummary,
    hours: List<HourForecast>,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Safe-drawing padding comes after the background, so the color reaches under the system bars
    // while the content stays inside them. The 28dp side padding then applies to the header and
    // the list alike.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp)
    ) {
        // Current conditions at the top, Done at the corner.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // With SpaceBetween, this column sits at the left edge and the Done box at the right,
            // both aligned to the top.
            Column {
                Text(
                    now.temperature,
                    style = MaterialTheme.typography.displaySmall,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                Text(
                    now.condition,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Text-only done button, no chrome around it.
            Box(
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .clickable(onClick = onDone),
                contentAlignment = Alignment.Center,
            ) {
                // The click handler is on the Box, so its 48dp minimum height and the 12dp side
                // padding here make the tappable area larger than the text itself.
                Text(
                    stringResource(R.string.done),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
            }
        }

        // This fixed gap separates the header from the list or from the empty message.
        Spacer(Modifier.height(32.dp))

        // An empty list skips the LazyColumn entirely and shows a single message instead.
        if (hours.isEmpty()) {
            Text(
                stringResource(R.string.weather_no_hours),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // fillMaxSize here takes the height left below the header and spacer. The 32dp bottom
            // content padding lets the last row scroll clear of the bottom edge.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 32.dp),
            ) {
                // Items are addressed by index. The key comes from a lambda that casts its
                // argument to HourForecast and reads its at value. Each item's content comes from
                // calling HourContent(hours) with the item scope and the index.
                items(
                    hours.size,
                    key = HourKeyAt({ (it as HourForecast).at }, hours),
                    contentType = HourContentTypeAt(HourDefaultContentType, hours),
                ) { HourContent(hours)(this, it) }
            }
        }
    }
}

/**
 * Time and temperature get fixed widths of 84dp and 64dp, so those columns line up from row to row
 * whatever the text length.
 */
@Composable
internal fun HourRow(forecast: HourForecast, modifier: Modifier = Modifier) {
    // List-item pattern: time | temp | condition | chance.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            forecast.time,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(84.dp),
        )
        Text(
            forecast.temperature,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.width(64.dp),
        )
        // weight(1f) makes the condition fill whatever width is left, which pushes the optional
        // chance to the right end of the row.
        Text(
            forecast.condition,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        // When chance is null nothing is drawn, and the condition's weight absorbs that space as
        // well.
        if (forecast.chance != null) {
            Text(
                forecast.chance,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
    }
}

/**
 * Renders at 412 by 917 dp. Every sample hour has a null chance, so only the time, temperature and
 * condition columns appear.
 */
@Preview(name = "Weather — day ahead", widthDp = 412, heightDp = 917)
@Composable
private fun WeatherScreenPreview() {
    LauncherTheme {
        WeatherScreen(
            now = WeatherSummary(
                temperature = "18°",
                condition = "Sunny",
            ),
            hours = listOf(
                HourForecast(1L, "14.00", "18°", "Sunny", null, false),
                HourForecast(2L, "15.00", "19°", "Sunny", null, false),
                HourForecast(3L, "16.00", "17°", "Cloudy", null, false),
                HourForecast(4L, "17.00", "16°", "Cloudy", null, false),
                HourForecast(5L, "18.00", "16°", "Cloudy", null, false),
                HourForecast(6L, "19.00", "15°", "Clear", null, false),
                HourForecast(7L, "20.00", "15°", "Clear", null, false),
            ),
            onDone = {},
        )
    }
}
