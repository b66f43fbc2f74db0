/*
 * Holds three preview lambdas of the stats screen, each built from fixed sample data: one with
 * nothing connected, one showing only Skeleton, and one with every section filled. Each is marked
 * @JvmField, so it is exposed as a static field instead of through a getter.
 */
package one.basta.launcher.ui.stats

import androidx.compose.runtime.Composable

import one.basta.launcher.ui.model.DayBar
import one.basta.launcher.ui.model.Figure
import one.basta.launcher.ui.model.StatsUi
import one.basta.launcher.ui.model.TransitUi
import one.basta.launcher.ui.model.UsedApp
import one.basta.launcher.ui.model.WeekUi

object ComposableSingletonsStatsScreenKt {

    /**
     * There is no transit data and connectSteps is true, so only the screen time and unlocks
     * figures appear, with no top apps and no week data.
     */
    @JvmField
    val nothingConnectedPreview: @Composable () -> Unit = {
        StatsScreen(
            stats = StatsUi(
                transit = null,
                transitLoading = false,
                figures = listOf(
                    Figure("1h 43m", "screen time"),
                    Figure("14", "unlocks"),
                ),
                connectSteps = true,
                topApps = emptyList(),
                week = null,
            ),
            onConnectSteps = {},
        )
    }

    /**
     * Renders Skeleton alone, with no stats passed in.
     */
    @JvmField
    val skeletonPreview: @Composable () -> Unit = {
        Skeleton()
    }

    @JvmField
    val fullDayPreview: @Composable () -> Unit = {
        StatsScreen(
            stats = StatsUi(
                transit = TransitUi("near home \u00b7 toward work", "22", "3m", "then 4m \u00b7 17 9m", "Flora \u00b7 live, +2 min delay"),
                transitLoading = false,
                figures = listOf(
                    Figure("1h 43m", "screen time"),
                    Figure("14", "unlocks"),
                    Figure("6 214", "steps \u00b7 4.3 km"),
                ),
                connectSteps = false,
                topApps = listOf(
                    UsedApp("com.example.firefox", "Firefox", "28m  \u00b7  15\u00d7"),
                    UsedApp("com.example.signal", "Signal", "12m  \u00b7  9\u00d7"),
                    UsedApp("com.example.discord", "Discord", "8m  \u00b7  3\u00d7"),
                ),
                week = WeekUi(
                    bars = listOf(0.4f, 0.7f, 0.3f, 1f, 0.55f, 0.2f, 0.62f).mapIndexed { i, f ->
                        DayBar(f, isToday = i == 6)
                    },
                    caption = "screen time \u00b7 avg 2h 14m",
                ),
            ),
            onConnectSteps = {},
        )
    }
}
