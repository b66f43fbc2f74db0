package one.basta.launcher.ui.settings

import androidx.compose.runtime.Composable

/** File-level singletons for [SettingsScreen]. */
object SettingsScreenSingletons {
    /**
     * Preview lambda for SettingsScreen; every summary is a fixed sample string and every callback
     * does nothing.
     */
    internal val settingsPreview: @Composable () -> Unit = {
        SettingsScreen(
            secondClockCity = "Seoul",
            departuresSummary = "Flora · B, and one more",
            accessSummary = "2 of 3 granted",
            onOpenSecondClock = { /* no-op preview */ },
            onOpenDepartures = { /* no-op preview */ },
            onOpenAccess = { /* no-op preview */ },
            onClosed = { /* no-op preview */ },
        )
    }
}
