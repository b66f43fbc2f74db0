/*
 * Draws the row for one index of the time zone list. The item at that index is cast to
 * TimeZoneOption, and the row shows its city on the left and its region on the right. Tapping the
 * row passes that zone to onSelect. The row never changes selectedId itself, so the highlight
 * moves only when a new instance is built with a different id.
 */
package one.basta.launcher.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import one.basta.launcher.data.TimeZoneOption

// One row per time zone: city on the left, region on the right; tapping the row selects the zone.
internal class `SecondClockScreenKt$SecondClockScreen$lambda$12$lambda$11$lambda$10$$inlined$items$default$4` : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * Every element must be a TimeZoneOption, or the cast in invoke throws ClassCastException.
     */
    private val items: List<*>
    private val onSelect: Function1<TimeZoneOption, Unit>
    /**
     * Checked against each zone's id; if no zone matches, every city uses the muted color.
     */
    private val selectedId: String

    public constructor(items: List<*>, onSelect: Function1<TimeZoneOption, Unit>, selectedId: String) {
        this.items = items
        this.onSelect = onSelect
        this.selectedId = selectedId
    }

    @Composable
    public override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within the bounds of items, or get throws.
        val tz: TimeZoneOption = items.get(index) as TimeZoneOption
        // Keyed on onSelect and tz, so the same click handler is reused across recompositions and
        // rebuilt only when either key changes.
        val onClick = remember(onSelect, tz) { `SecondClockScreenKt$SecondClockScreen$2$3$1$2$1$1`(onSelect, tz) }
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The selected city uses onBackground; every other city uses onSurfaceVariant.
            Text(text = tz.city, color = if (tz.id == selectedId) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
            Text(text = tz.region, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
        }
    }
}
