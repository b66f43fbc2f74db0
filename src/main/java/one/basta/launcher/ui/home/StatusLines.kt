/*
 * Draws a home-screen status area: one row of up to three optional dim text items (today's usage,
 * weather, next event) with dot separators between them, and an optional tappable prompt
 * underneath. A null input drops its item, so the row shows only the items present. The weather
 * and event items call their own callbacks when tapped; the usage item is not clickable.
 */
package one.basta.launcher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.common.formatMinutes
import one.basta.launcher.ui.model.NextEventSummary
import one.basta.launcher.ui.model.WeatherSummary
import one.basta.launcher.ui.theme.LauncherTheme

@Composable
fun StatusLines(
    usageMinutesToday: Int?,
    weather: WeatherSummary?,
    nextEvent: NextEventSummary?,
    showAccessPrompt: Boolean,
    onOpenWeather: () -> Unit,
    onOpenAgenda: () -> Unit,
    onOpenAccess: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // DimLine adds 4dp of vertical padding and Separator adds none, so vertical centering
        // keeps the dots level with the text.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The items are gathered as lambdas before anything is drawn so the loop can place a
            // separator before every item but the first. For example, with weather null the row
            // reads "usage · event".
            val items = buildList<@Composable () -> Unit> {
                usageMinutesToday?.let { minutes -> add { DimLine(formatMinutes(minutes)) } }
                // trim only strips the outer ends, so an empty condition leaves "12°C" with no
                // trailing spaces.
                weather?.let { w -> add { DimLine("${w.temperature}  ${w.condition}".trim(), Modifier.clickable(onClick = onOpenWeather)) } }
                nextEvent?.let { e -> add { DimLine("${e.title}  ${e.whenText}".trim(), Modifier.clickable(onClick = onOpenAgenda)) } }
            }
            items.forEachIndexed { index, item ->
                if (index > 0) Separator()
                item()
            }
        }
        if (showAccessPrompt) {
            Text(
                text = stringResource(R.string.access_prompt),
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .clickable(onClick = onOpenAccess)
                    .padding(vertical = 4.dp),
            )
        }
    }
}

@Composable
private fun Separator() {
    Text(
        text = "  ·  ",
        color = MaterialTheme.colorScheme.outline,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * The caller's modifier goes outside the padding, so a passed-in clickable also covers the 4dp
 * strip.
 */
@Composable
private fun DimLine(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = modifier.padding(vertical = 4.dp),
    )
}

@Preview(widthDp = 720, heightDp = 360)
@Composable
private fun StatusLinesPreview() {
    LauncherTheme {
        StatusLines(
            usageMinutesToday = 73,
            weather = WeatherSummary("12°C", "Heavy rain"),
            nextEvent = NextEventSummary("Business English", "Today, 10:00"),
            showAccessPrompt = true,
            onOpenWeather = {},
            onOpenAgenda = {},
            onOpenAccess = {},
            modifier = Modifier.padding(horizontal = 24.dp),
        )
    }
}

/**
 * Usage 0 is not null, so formatMinutes(0) is still shown; only null hides the item.
 */
@Preview(widthDp = 720, heightDp = 360)
@Composable
private fun StatusLinesFreshInstallPreview() {
    LauncherTheme {
        StatusLines(
            usageMinutesToday = 0,
            weather = WeatherSummary("12°C", "Heavy rain"),
            nextEvent = NextEventSummary("Business English", "Today, 10:00"),
            showAccessPrompt = false,
            onOpenWeather = {},
            onOpenAgenda = {},
            onOpenAccess = {},
            modifier = Modifier.padding(horizontal = 24.dp),
        )
    }
}
