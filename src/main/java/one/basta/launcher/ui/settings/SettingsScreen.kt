/*
 * Shows the settings list as a column: a header with a title and a Done target, then three fixed
 * setting rows. The caller supplies each row's summary text and its open callback, and this screen
 * only lays them out. Every row is a SettingRow, so they all share one look and one touch area.
 * Done calls onClosed, and the caller decides what closing means.
 */
package one.basta.launcher.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.theme.LauncherTheme

/** Settings: one row per setting, its title over a muted summary; tapping a row opens it. */
@Composable
fun SettingsScreen(
    secondClockCity: String?,
    departuresSummary: String,
    accessSummary: String,
    onOpenSecondClock: () -> Unit,
    onOpenDepartures: () -> Unit,
    onOpenAccess: () -> Unit,
    onClosed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The column fills the screen, keeps clear of system bars, and uses the same 28dp side margin
    // as the other screens.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp),
    ) {
        // SpaceBetween puts the title at the start of the header and Done at its end.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.settings_title),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
            // The minimum height of 48dp keeps the Done target tappable even though its text is
            // small.
            Box(
                modifier = Modifier.heightIn(min = 48.dp).clickable(onClick = onClosed),
                contentAlignment = Alignment.Center,
            ) {
                // The horizontal padding inside the box widens the tap area around the word Done.
                Text(
                    text = stringResource(R.string.done),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // When no second clock is set, a null city shows the settings_none string instead.
        SettingRow(
            stringResource(R.string.settings_second_clock),
            secondClockCity ?: stringResource(R.string.settings_none),
            onOpenSecondClock,
        )
        // The departures summary is passed in as ready-made text.
        SettingRow(stringResource(R.string.settings_departures), departuresSummary, onOpenDepartures)
        // The access row uses the same title string as the access screen.
        SettingRow(stringResource(R.string.access_title), accessSummary, onOpenAccess)
    }
}

/**
 * A title over a muted summary, with the whole row clickable.
 */
@Composable
private fun SettingRow(title: String, summary: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clickable comes before padding, so the vertical padding is part of the tap area and its
    // ripple.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
    ) {
        // The title uses the normal body colour.
        Text(
            text = title,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onBackground,
        )
        // The summary is smaller and muted, so it reads as secondary to the title.
        Text(
            text = summary,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Preview renders the settings screen inside the app theme.
 */
@Preview
@Composable
private fun SettingsScreenPreview() {
    LauncherTheme { SettingsScreenSingletons.settingsPreview() }
}
