package one.basta.launcher.ui.intention

import androidx.compose.runtime.Composable
import one.basta.launcher.data.AppUsage

internal object ComposableSingletonsIntentionScreen {
    internal val `lambda$1642877297`: @Composable () -> Unit = {
        IntentionScreen(
            appName = "Reddit",
            usage = null,
            onLeave = {},
            onIntent = {},
        )
    }

    internal val `lambda$-579156255`: @Composable () -> Unit = {
        IntentionScreen(
            appName = "Instagram",
            usage = AppUsage(23, 7),
            onLeave = {},
            onIntent = {},
        )
    }
}
