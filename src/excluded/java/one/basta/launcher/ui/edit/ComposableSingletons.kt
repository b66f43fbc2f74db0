/*
 * Builds three composable lambdas once, when the object initializes, and exposes them as fields.
 * Two render section labels inside a lazy list, for favorites and for other apps, with text from
 * string resources; the third renders EditFavoritesScreen with fixed sample entries and no-op
 * callbacks.
 */
package one.basta.launcher.ui.edit

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.model.EditEntry
import one.basta.launcher.ui.model.SelectableApp

/**
 * Static lambda instances used by the edit favorites screen.
 */
object `ComposableSingletons$EditFavoritesScreenKt` {
    /**
     * The LazyItemScope receiver means this can only run as an item of a lazy list.
     */
    internal val `lambda$-1983681035`: @Composable LazyItemScope.() -> Unit

    internal val `lambda$-920593721`: @Composable LazyItemScope.() -> Unit

    /**
     * Takes no receiver, so any composable context can call it.
     */
    internal val `lambda$-63682249`: @Composable () -> Unit

    /**
     * The vals have no initializers, so each must be assigned exactly once here.
     */
    init {
        `lambda$-1983681035` = {
            SectionLabel(
                stringResource(R.string.edit_section_favorites),
            )
        }
        // The 20 dp top padding separates this second label from the favorites items above it.
        `lambda$-920593721` = {
            SectionLabel(
                stringResource(R.string.edit_section_others),
                modifier = Modifier.padding(top = 20.dp),
            )
        }
        // Sample data for the screen preview
        `lambda$-63682249` = {
            EditFavoritesScreen(
                listOf(
                    EditEntry.App(SelectableApp("Signal", "com.example.signal", true, false)),
                    EditEntry.Folder("abc", "Messages", 5),
                    EditEntry.App(SelectableApp("Maps", "com.example.maps", true, false)),
                ),
                listOf(
                    SelectableApp("Calendar", "com.example.calendar", false, false),
                    SelectableApp("Clock", "com.example.clock", false, false),
                ),
                "",
                {},
                {},
                {},
                { _, _ -> },
                { _, _ -> },
                {},
                {},
                {},
                {},
            )
        }
    }
}
