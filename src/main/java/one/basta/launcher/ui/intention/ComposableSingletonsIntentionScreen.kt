package one.basta.launcher.ui.intention

import androidx.compose.runtime.Composable
import one.basta.launcher.data.AppUsage

internal object ComposableSingletonsIntentionScreen {
    internal val `lambda$1642877297`: @Composable () -> Unit = {
        IntentionScreen(
            appLabel = "Reddit",
            usage = null,
            onNeverMind = {},
            onOpenAnyway = {},
        )
    }

    internal val `lambda$-579156255`: @Composable () -> Unit = {
        IntentionScreen(
            appLabel = "Instagram",
            usage = AppUsage(23, 7),
            onNeverMind = {},
            onOpenAnyway = {},
        )
    }
}
