package one.basta.launcher.ui.stats

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import one.basta.launcher.R
import one.basta.launcher.data.TransitEnd

/**
 * The localized words the stats board reads, resolved once and passed down
 * to the leaf composables.
 */
internal data class StatsWords(
    val screenTime: String,
    val unlocks: String,
    val steps: String,
    val stepsDistance: String,
    val weekCaption: String,
    val where: String,
    val then: String,
    val live: String,
    val delay: String,
    val home: String,
    val work: String,
) {
    /**
     * Every end other than HOME maps to the work word.
     */
    fun wordFor(end: TransitEnd): String = if (end == TransitEnd.HOME) home else work
}

/**
 * Reads every stats word from the string resources and remembers the set
 * until one of the strings changes.
 */
@Composable
internal fun rememberStatsWords(): StatsWords {
    // The resources are read on every composition, and only the assembled object is remembered.
    val screenTime = stringResource(R.string.stats_screen_time)
    val unlocks = stringResource(R.string.stats_unlocks)
    val steps = stringResource(R.string.stats_steps)
    val stepsDistance = stringResource(R.string.stats_steps_distance)
    val weekCaption = stringResource(R.string.stats_week_caption)
    val where = stringResource(R.string.transit_where)
    val then = stringResource(R.string.transit_then)
    val live = stringResource(R.string.transit_live)
    val delay = stringResource(R.string.transit_delay)
    val home = stringResource(R.string.departures_home)
    val work = stringResource(R.string.departures_work)
    // Keyed on all eleven strings, so any changed word yields a new StatsWords. Otherwise the same
    // instance is returned.
    return remember(
        screenTime, unlocks, steps, stepsDistance, weekCaption,
        where, then, live, delay, home, work,
    ) {
        StatsWords(
            screenTime, unlocks, steps, stepsDistance, weekCaption,
            where, then, live, delay, home, work,
        )
    }
}
