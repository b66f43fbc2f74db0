/*
 * Draws the home screen in one full-size column: the clock, the status lines, the favourites list
 * and an optional setup hint. Favourites arrive as entries of apps and folders and are flattened
 * by homeRows into lines, with the apps of the open folder inserted after its line. Gestures on
 * the whole surface go to detectHomeGesture. It reads the search and edit callbacks through State
 * holders, so the gesture loop does not need to restart when those lambdas change.
 */
package one.basta.launcher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.common.labelWithUsage
import one.basta.launcher.ui.model.ClockText
import one.basta.launcher.ui.model.FavoriteApp
import one.basta.launcher.ui.model.HomeEntry
import one.basta.launcher.ui.model.NextEventSummary
import one.basta.launcher.ui.model.WeatherSummary

/**
 * This is the distance a swipe must travel, in dp; it is converted to pixels once per density.
 */
private val SWIPE_THRESHOLD = 64.dp

/**
 * The home screen: the clock, the status lines and the favourites. A folder is one
 * line that opens inline under itself. The empty surface takes the home gestures:
 * a vertical swipe opens search, a long press opens favourite editing.
 */
@Composable
fun HomeScreen(
    clock: ClockText,
    entries: List<HomeEntry>,
    openFolderId: String?,
    showSetupHint: Boolean,
    usageMinutesToday: Int?,
    weather: WeatherSummary?,
    nextEvent: NextEventSummary?,
    showAccessPrompt: Boolean,
    onLaunch: (FavoriteApp) -> Unit,
    onToggleFolder: (folderId: String) -> Unit,
    onEditFavorites: () -> Unit,
    onSearch: () -> Unit,
    onOpenWeather: () -> Unit,
    onOpenAgenda: () -> Unit,
    onOpenAccess: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read through State so a running gesture always calls the current lambdas.
    val search = rememberUpdatedState(onSearch)
    // Same reason as the line above, for favourite editing.
    val editFavorites = rememberUpdatedState(onEditFavorites)
    // The pixel value depends on screen density and is the key for pointerInput, so the gesture
    // loop restarts only when this value changes.
    val swipeThreshold = with(LocalDensity.current) { SWIPE_THRESHOLD.toPx() }
    // Rows are rebuilt only when the entries or the open folder change, not on each clock tick.
    val rows = remember(entries, openFolderId) { homeRows(entries, openFolderId) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pointerInput(swipeThreshold) {
                // pointerInput sits before safeDrawingPadding, so touches in the inset areas also
                // reach the gesture detector; awaitEachGesture runs the detector once for each new
                // gesture.
                awaitEachGesture { detectHomeGesture(swipeThreshold, search, editFavorites) }
            }
            .safeDrawingPadding()
            .padding(horizontal = 28.dp),
    ) {
        // The clock sits 56dp below the safe area, with the status lines directly under it.
        Clock(clock, Modifier.padding(top = 56.dp))
        StatusLines(
            usageMinutesToday = usageMinutesToday,
            weather = weather,
            nextEvent = nextEvent,
            showAccessPrompt = showAccessPrompt,
            onOpenWeather = onOpenWeather,
            onOpenAgenda = onOpenAgenda,
            onOpenAccess = onOpenAccess,
            modifier = Modifier.padding(top = 8.dp),
        )
        // Favourites are a plain Column, not a lazy list, so every row is composed at once.
        Column(Modifier.padding(top = 40.dp)) {
            // key(row.key) ties each row's composition to its identity, so opening a folder and
            // shifting the rows below it does not hand state to the wrong row.
            rows.forEach { row ->
                key(row.key) {
                    // Apps inside a folder are indented 20dp, and an open folder's name is drawn
                    // in the muted colour.
                    when (row) {
                        is Row.App -> Text(
                            text = labelWithUsage(row.app.label, row.app.usage),
                            modifier = Modifier
                                .padding(start = if (row.inFolder) 20.dp else 0.dp)
                                .clickable { onLaunch(row.app) }
                                .padding(vertical = 10.dp),
                            style = MaterialTheme.typography.headlineSmall,
                            color = MaterialTheme.colorScheme.onBackground,
                        )

                        is Row.Folder -> Text(
                            text = row.name,
                            modifier = Modifier
                                .clickable { onToggleFolder(row.id) }
                                .padding(vertical = 10.dp),
                            style = MaterialTheme.typography.headlineSmall,
                            color = if (row.open) MaterialTheme.colorScheme.onSurfaceVariant
                            else MaterialTheme.colorScheme.onBackground,
                        )
                    }
                }
            }
        }
        // The setup hint shows two lines: the empty-favourites text, then the swipe-up hint in a
        // fainter colour.
        if (showSetupHint) {
            Text(
                text = stringResource(R.string.empty_favorites_hint),
                modifier = Modifier.padding(top = 24.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = stringResource(R.string.swipe_up_hint),
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.outline,
            )
        }
    }
}

/** The time large with its zone code, the second clock beside it, the date below. */
@Composable
private fun Clock(clock: ClockText, modifier: Modifier = Modifier) {
    // The large time, its zone code and the optional second clock share one row, with the date on
    // a separate row below.
    Column(modifier) {
        // alignByBaseline puts the different text sizes on a shared baseline, so the small codes
        // line up with the large time.
        Row {
            Text(
                text = clock.time,
                modifier = Modifier.alignByBaseline(),
                style = MaterialTheme.typography.displayLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
            Text(
                text = clock.code,
                modifier = Modifier.alignByBaseline().padding(start = 8.dp),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.outline,
            )
            // The second clock and its code appear only when elsewhere is set.
            clock.elsewhere?.let { other ->
                Text(
                    text = other.time,
                    modifier = Modifier.alignByBaseline().padding(start = 24.dp),
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = other.code,
                    modifier = Modifier.alignByBaseline().padding(start = 8.dp),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.outline,
                )
            }
        }
        // The date is drawn under the time row in the muted colour.
        Text(
            text = clock.date,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Flattens the entries into lines; the open folder's apps follow its line. */
private fun homeRows(entries: List<HomeEntry>, openFolderId: String?): List<Row> =
    entries.flatMap { entry ->
        when (entry) {
            is HomeEntry.App -> listOf(Row.App(entry.app, inFolder = false))
            is HomeEntry.Folder -> {
                // Only the folder whose id equals openFolderId is open, and a null openFolderId
                // opens none.
                val open = entry.id == openFolderId
                // For entries [App A, Folder F with X and Y] and F open, this yields rows A, F, X
                // and Y, with X and Y in the folder; with F closed it yields A and F, and F
                // carries a count of 2.
                listOf(Row.Folder(entry.id, entry.name, entry.apps.size, open)) +
                    if (open) entry.apps.map { Row.App(it, inFolder = true) } else emptyList()
            }
        }
    }
