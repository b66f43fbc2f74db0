package one.basta.launcher.ui.settings

import androidx.compose.runtime.Composable

/** File-level singletons for [SettingsScreen]. */
object SettingsScreenSingletons {
    internal val settingsPreview: @Composable () -> Unit = {
        SettingsScreen(
            zoneLabel = "Seoul",
            endsSubtitle = "Flora · B, and one more",
            calendarsSubtitle = "2 of 3 granted",
            onZoneTap = { /* no-op preview */ },
            onEndsTap = { /* no-op preview */ },
            onCalendarsTap = { /* no-op preview */ },
            onNativeTap = { /* no-op preview */ },
        )
    }
}
