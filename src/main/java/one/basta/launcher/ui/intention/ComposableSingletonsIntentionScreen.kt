/*
 * Holds two composable lambdas that render IntentionScreen with fixed sample labels and empty
 * callbacks, one passing null usage and one passing an AppUsage value.
 */
package one.basta.launcher.ui.intention

import androidx.compose.runtime.Composable
import one.basta.launcher.data.AppUsage

/**
 * As object members, both lambdas are created once and reused on every access.
 */
internal object ComposableSingletonsIntentionScreen {
    internal val noUsagePreview: @Composable () -> Unit = {
        IntentionScreen(
            appLabel = "Reddit",
            usage = null,
            onNeverMind = {},
            onOpenAnyway = {},
        )
    }

    internal val withUsagePreview: @Composable () -> Unit = {
        IntentionScreen(
            appLabel = "Instagram",
            usage = AppUsage(23, 7),
            onNeverMind = {},
            onOpenAnyway = {},
        )
    }
}
