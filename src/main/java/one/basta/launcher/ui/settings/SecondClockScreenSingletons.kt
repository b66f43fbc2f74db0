package one.basta.launcher.ui.settings

import androidx.compose.runtime.Composable
import one.basta.launcher.data.TimeZoneOption

/** Preview lambda for [SecondClockScreen] with three sample zones. */
object SecondClockScreenSingletons {
    internal val secondClockPreview: @Composable () -> Unit = {
        SecondClockScreen(
            zones = listOf(
                TimeZoneOption("Asia/Seoul", "Seoul", "Asia"),
                TimeZoneOption("Europe/Prague", "Prague", "Europe"),
                TimeZoneOption("America/New_York", "New York", "America"),
            ),
            search = "",
            selectedZone = "Asia/Seoul",
            onSearchChange = { /* no-op preview */ },
            onZoneSelect = { /* no-op preview */ },
            onSave = { /* no-op preview */ },
            onCancel = { /* no-op preview */ },
        )
    }
}
