/*
 * Turns a StatsUi model into a single scrolling screen. StatsScreen first decides which sections
 * have something to show and stores each one as a composable lambda. It then draws those lambdas
 * in order inside one column, with a divider between each pair. Each private section composable
 * reads only its own part of the model. The connect-steps callback is the only interaction passed
 * down, and only Today uses it.
 */
package one.basta.launcher.ui.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import one.basta.launcher.R
import one.basta.launcher.ui.model.DayBar
import one.basta.launcher.ui.model.Figure
import one.basta.launcher.ui.model.StatsUi
import one.basta.launcher.ui.model.TransitUi
import one.basta.launcher.ui.model.UsedApp
import one.basta.launcher.ui.model.WeekUi
import one.basta.launcher.ui.theme.LauncherTheme

/** The Stats surface: departures, today's figures, the most-used apps and the
 *  week, stacked in a scrolling column and separated by hairlines.
 *
 *  A section with no data is not rendered; while departures are still loading,
 *  a skeleton stands in for them.
 */
@Composable
fun StatsScreen(
    stats: StatsUi,
    onConnectSteps: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collecting the sections before drawing them tells the column how many really exist, so
    // dividers can go only between them. If sections were drawn straight away, an absent first
    // section would leave a leading divider.
    val sections = buildList<@Composable () -> Unit> {
        when {
            // Transit data wins over the loading flag: if both are set, the departures appear and
            // the skeleton never does.
            stats.transit != null -> add { Departures(stats.transit) }
            stats.transitLoading -> add { Skeleton() }
            else -> {} // nothing: the section does not exist
        }
        // The Today section is kept even with no figures when connectSteps is set, so the connect
        // action stays reachable. With neither, the section is dropped.
        if (stats.figures.isNotEmpty() || stats.connectSteps) {
            add { Today(stats.figures, stats.connectSteps, onConnectSteps) }
        }
        if (stats.topApps.isNotEmpty()) add { MostUsed(stats.topApps) }
        // The week section exists only when the model carries a week.
        stats.week?.let { add { Week(it) } }
    }

    // Modifier order matters. The background comes before the safe-drawing insets, so it also
    // fills behind the system bars. The scroll comes after the insets, so content scrolls inside
    // the safe area. The final paddings apply to the scrolled content rather than the viewport.
    Column(
        modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp)
            .padding(top = 56.dp, bottom = 32.dp),
    ) {
        // A hairline precedes every section except the first, so N sections get N−1 dividers. For
        // example, departures plus week gives one divider. An empty list draws nothing at all.
        sections.forEachIndexed { index, section ->
            if (index > 0) Hairline()
            section()
        }
    }
}

/** A section boundary: a thin rule in the outline color. */
@Composable
private fun Hairline() {
    // The vertical padding puts 24 dp of space above and below the rule, and this is what
    // separates sections.
    HorizontalDivider(
        Modifier.padding(vertical = 24.dp),
        color = MaterialTheme.colorScheme.outline,
    )
}

/** The next departure: the stop, the line and its countdown, an optional
 *  following departure and an optional footer. */
@Composable
private fun Departures(transit: TransitUi) {
    Column {
        Text(transit.where, style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.outline)
        // Bottom alignment sets the smaller countdown and following texts on the baseline area of
        // the large route text. Their small bottom paddings lift them slightly to sit visually
        // level.
        Row(
            Modifier.padding(top = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                transit.route,
                style = MaterialTheme.typography.displaySmall,
                fontSize = 34.sp,
                color = MaterialTheme.colorScheme.onBackground,
            )
            Text(
                transit.countdown,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(start = 12.dp, bottom = 4.dp),
            )
            // The following departure is drawn only when the model provides one, so the row may
            // hold just route and countdown.
            transit.following?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(start = 14.dp, bottom = 5.dp),
                )
            }
        }
        // The footer sits below the route row and is skipped when absent.
        transit.footer?.let {
            Text(
                it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

/** Placeholder shown while departures are loading. */
@Composable
fun Skeleton() {
    // The skeleton uses the same style and 34 sp size as the route text, so it takes up comparable
    // height while loading.
    Text("—", style = MaterialTheme.typography.displaySmall, fontSize = 34.sp,
        color = MaterialTheme.colorScheme.outline)
}

/**
 * The number of equal columns the Today row is divided into.
 */
private const val FIGURE_SLOTS = 3

/** Today's figures in up to three equal columns, with an optional action to
 *  connect step counting. */
@Composable
private fun Today(figures: List<Figure>, connectSteps: Boolean, onConnectSteps: () -> Unit) {
    Column {
        // Every figure and every filler spacer gets weight 1, so each takes an equal share of the
        // row. Two figures plus one spacer each get a third of the width. With more than three
        // figures the repeat count is negative and runs zero times, so all figures share the
        // width.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            figures.forEach { f ->
                Column(Modifier.weight(1f)) {
                    Text(f.value, style = MaterialTheme.typography.headlineMedium,
                        color = MaterialTheme.colorScheme.onBackground)
                    Text(f.label, style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 2.dp))
                }
            }
            // Empty slots keep the columns aligned when there are fewer figures.
            repeat(FIGURE_SLOTS - figures.size) { Spacer(Modifier.weight(1f)) }
        }
        if (connectSteps) {
            val label = stringResource(R.string.stats_connect_steps)
            // Clickable sits between the two paddings. The outer 12 dp top gap is not tappable,
            // while the inner 4 dp above and below enlarge the touch target.
            Text(
                label,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.outline,
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable(onClick = onConnectSteps)
                    .padding(vertical = 4.dp),
            )
        }
    }
}

/** The most-used apps, each as its label followed by a muted detail. */
@Composable
private fun MostUsed(apps: List<UsedApp>) {
    Column {
        SectionLabel(stringResource(R.string.stats_most_used))
        apps.forEach { a ->
            val detailColor = MaterialTheme.colorScheme.onSurfaceVariant
            // The detail color is read outside the builder because buildAnnotatedString's lambda
            // is not composable, and MaterialTheme cannot be read there.
            Text(
                buildAnnotatedString {
                    append(a.label)
                    // The separator and the detail share one smaller, muted span, while the label
                    // keeps the bodyLarge style and onBackground color.
                    withStyle(SpanStyle(color = detailColor, fontSize = 15.sp)) {
                        append("  ·  ")
                        append(a.detail)
                    }
                },
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(vertical = 6.dp),
            )
        }
    }
}

/**
 * BAR_HEIGHT is both the fixed height of the week row and the basis for scaling each bar.
 */
private val BAR_HEIGHT = 56.dp
private val BAR_WIDTH = 6.dp

/** The week as one bottom-aligned bar per day, with a caption below. */
@Composable
private fun Week(week: WeekUi) {
    Column {
        SectionLabel(stringResource(R.string.stats_week))
        // The row is 56 dp with 4 dp of top padding, leaving 52 dp for the bars. A bar with height
        // 1 gets (56−6)·1+2 = 52 dp, filling that space exactly.
        Row(
            Modifier
                .fillMaxWidth()
                .height(BAR_HEIGHT)
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Bottom,
        ) { week.bars.forEach { Bar(it) } }
        Text(
            week.caption,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 10.dp),
        )
    }
}

/**
 * Draws one day as a thin bar whose height follows bar.height. For example, 0.5 gives 25+2 = 27
 * dp, and 0 gives 2 dp. Values above 1 would exceed the row.
 */
@Composable
private fun Bar(bar: DayBar) {
    // Today's bar uses the stronger foreground color so it stands out from the other days.
    val color = if (bar.isToday) MaterialTheme.colorScheme.onBackground
    else MaterialTheme.colorScheme.onSurfaceVariant
    // The relative height scales the available space; 2 dp keep an empty day visible.
    Spacer(
        Modifier
            .width(BAR_WIDTH)
            .height((BAR_HEIGHT - 6.dp) * bar.height + 2.dp)
            .background(color),
    )
}

/**
 * A small outline-colored heading used by the most-used and week sections. Departures and Today
 * have no heading.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.outline,
        modifier = Modifier.padding(bottom = 6.dp),
    )
}

// ---------------------------------------------------------------- previews --
// A full day and a day with nothing connected.

@Preview(name = "Stats — full day", showBackground = true)
@Composable private fun StatsScreenPreview() = LauncherTheme { ComposableSingletonsStatsScreenKt.fullDayPreview() }

/**
 * Shows the screen in the theme for the case where no sources are connected, alongside the
 * full-day preview above.
 */
@Preview(name = "Stats — nothing connected", showBackground = true)
@Composable private fun StatsScreenBarePreview() = LauncherTheme { ComposableSingletonsStatsScreenKt.nothingConnectedPreview() }
