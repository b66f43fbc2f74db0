/*
 * Holds one preview lambda that renders AccessScreen with two sample items and two empty
 * callbacks: Usage with true and Location with false.
 */
package one.basta.launcher.ui.access

import androidx.compose.runtime.Composable
import one.basta.launcher.data.Access
import one.basta.launcher.ui.model.AccessItem

internal object ComposableSingletonsAccessScreenKt {
    // Preview content with sample access items and no-op callbacks.
    val accessScreenPreview: @Composable () -> Unit = {
        AccessScreen(
            listOf(
                AccessItem(Access.Usage, true),
                AccessItem(Access.Location, false),
            ),
            {},
            {},
        )
    }
}
