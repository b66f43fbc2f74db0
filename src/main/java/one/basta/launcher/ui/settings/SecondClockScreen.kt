/*
 * Draws a time-zone picker that keeps no state of its own. The zone list, filter text and selected
 * id come from the caller, and typing, picking a row, clearing and Done all go back out through
 * callbacks. On first composition a launched effect uses one shared FocusRequester to focus the
 * filter field and opens the keyboard. The caller must do the filtering: the field only reports
 * text, and the list shows exactly the zones passed in.
 */
package one.basta.launcher.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.data.TimeZoneOption
import one.basta.launcher.ui.theme.LauncherTheme

/**
 * Full-screen chooser for the optional second clock zone. A header carries the title and a
 * Done action, a "No second clock" row to clear is shown while a zone is selected, and a
 * filter field autofocuses above the list of zones.
 */
@Composable
fun SecondClockScreen(
    zones: List<TimeZoneOption>,
    filter: String,
    selectedId: String?,
    onFilterChange: (String) -> Unit,
    onSelect: (TimeZoneOption) -> Unit,
    onClear: () -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same remembered instance is attached to the filter field below through focusRequester;
    // without that modifier the requestFocus call in the effect would have no target.
    val requester = remember { FocusRequester() }
    // The controller can be null, so the show call in the effect goes through a safe call and is
    // skipped when there is none.
    val keyboard = LocalSoftwareKeyboardController.current
    // Open the IME on the filter so the user can start typing without an extra tap.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the screen enters composition, not again on each
        // filter change or recomposition.
        requester.requestFocus()
        keyboard?.show()
    }

    // Background is applied before safeDrawingPadding, so the colour fills the area under the
    // system bars while the content stays inside the safe insets.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.settings_second_clock),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleLarge,
            )
            // heightIn gives Done a tappable area at least 48dp tall even though its text is
            // smaller, and clickable comes after it so the whole box responds.
            Box(
                modifier = Modifier.heightIn(min = 48.dp).clickable(onClick = onDone),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.done),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }

        // The clear row appears only while a zone is selected; with a null id there is nothing to
        // clear and the row is left out entirely.
        if (selectedId != null) {
            Text(
                text = stringResource(R.string.settings_second_clock_none),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClear)
                    .padding(vertical = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        // A controlled field: it shows only the filter parameter, so an edit appears only after
        // the caller passes the new text back in through filter.
        BasicTextField(
            value = filter,
            onValueChange = onFilterChange,
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onBackground),
            singleLine = true,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.onBackground),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(requester)
                .padding(top = 8.dp, bottom = 8.dp),
            decorationBox = { inner ->
                Box(modifier = Modifier.padding(vertical = 10.dp)) {
                    // The placeholder shows only while the filter is empty. It is drawn before
                    // inner(), so the cursor sits on top of it, and it disappears once one
                    // character is typed.
                    if (filter.isEmpty()) {
                        Text(
                            text = stringResource(R.string.filter_placeholder),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    inner()
                }
            },
        )

        // fillMaxSize here takes the height left below the header, clear row and field, so only
        // the list scrolls. Zone ids must be unique, since LazyColumn rejects duplicate keys.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 32.dp),
        ) {
            // Key by the stable zone id so rows hold their identity as the list changes.
            items(zones, key = { it.id }) { zone ->
                TimeZoneRow(
                    option = zone,
                    selected = zone.id == selectedId,
                    onClick = SelectZoneClick(onSelect, zone),
                )
            }
        }
    }
}

// One row per time zone: city on the left, region on the right; tapping the row selects the zone.
@Composable
private fun TimeZoneRow(option: TimeZoneOption, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clickable comes before padding, so the 12dp vertical padding is part of the tappable area.
    Row(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Colour is the only mark of selection: the selected city uses onBackground and all others
        // onSurfaceVariant.
        Text(
            text = option.city,
            color = if (selected) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Region styling does not depend on selection: it always uses the outline colour and the
        // smaller body style.
        Text(text = option.region, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
    }
}

@Preview
@Composable
private fun SecondClockScreenPreview() {
    LauncherTheme {
        // Empty zones and a null selection show the header, the placeholder in the empty field and
        // no clear row.
        SecondClockScreen(
            zones = emptyList(),
            filter = "",
            selectedId = null,
            onFilterChange = {},
            onSelect = {},
            onClear = {},
            onDone = {},
        )
    }
}
