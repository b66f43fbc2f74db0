package one.basta.launcher.ui.settings

import androidx.compose.runtime.Composable
import one.basta.launcher.data.TimeZoneOption

/** Preview lambda for [SecondClockScreen] with three sample zones. */
object SecondClockScreenSingletons {
    /**
     * Sample selection state: selectedId equals the id of the first listed zone, the filter is
     * empty, and every callback does nothing.
     */
    internal val secondClockPreview: @Composable () -> Unit = {
        SecondClockScreen(
            zones = listOf(
                TimeZoneOption("Asia/Seoul", "Seoul", "Asia"),
                TimeZoneOption("Europe/Prague", "Prague", "Europe"),
                TimeZoneOption("America/New_York", "New York", "America"),
            ),
            filter = "",
            selectedId = "Asia/Seoul",
            onFilterChange = { /* no-op preview */ },
            onSelect = { /* no-op preview */ },
            onDone = { /* no-op preview */ },
            onClear = { /* no-op preview */ },
        )
    }
}
