/*
 * Holds prebuilt composable lambdas for a folder editing screen: two section headings and an
 * empty-folder message for lazy list items, plus a sample FolderScreen call. Each lambda is
 * created once as a field, so callers reuse one instance instead of building a new lambda on every
 * composition. Text is read from string resources when the lambda composes.
 */
package one.basta.launcher.ui.edit

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import one.basta.launcher.R
import one.basta.launcher.ui.model.SelectableApp

object `ComposableSingletons$FolderScreenKt` {
    internal val `lambda$1296527946`: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionLabel(stringResource(R.string.folder_section_members))
    }

    /**
     * The 20 dp top padding separates this heading from the rows listed above it.
     */
    internal val `lambda$1620035031`: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionLabel(stringResource(R.string.edit_section_others), Modifier.padding(top = 20.dp))
    }

    /**
     * Uses the muted onSurfaceVariant colour with 10 dp vertical padding.
     */
    internal val `lambda$1967034191`: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = stringResource(R.string.folder_empty),
            modifier = Modifier.padding(vertical = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
    }

    // Sample folder content with no-op callbacks
    internal val `lambda$984062531`: @Composable () -> Unit = @Composable {
        // The first list's apps both pass true as third argument and the second list's pass false;
        // the empty string and the ignoring lambdas mean no interaction changes state.
        FolderScreen(
            "Messages",
            listOf(
                SelectableApp("Signal", "com.example.signal", true, false),
                SelectableApp("Messenger", "com.example.fb", true, true),
            ),
            listOf(
                SelectableApp(
                    "Calendar",
                    "com.example.calendar",
                    false,
                    false
                ),
                SelectableApp("Maps", "com.example.maps", false, false),
            ),
            "",
            {},
            {},
            {},
            {},
            { _, _ -> },
            {},
            {},
        )
    }
}
