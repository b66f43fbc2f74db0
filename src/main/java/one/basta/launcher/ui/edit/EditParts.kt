@file:OptIn(ExperimentalFoundationApi::class)

package one.basta.launcher.ui.edit

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import one.basta.launcher.R
import one.basta.launcher.ui.model.SelectableApp

// Small, shared building blocks of the edit surface: the drop slot,
// the quiet section label, the selectable app row, the filter field and the
// folder-as-row line.

const val INERT_ALPHA = 0.35f

/** A quiet section label. */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.padding(bottom = 6.dp),
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.outline,
    )
}

/**
 * The row-shaped destination for a dragged item: a row-high slot drawn as a
 * single line in the onBackground color.
 */
@Composable
fun DropSlot(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole 44dp slot is the tap target, not just the thin line drawn inside it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Centered within the slot, so the line sits midway down the row height.
        HorizontalDivider(color = MaterialTheme.colorScheme.onBackground)
    }
}

/** A small quiet text action. */
@Composable
fun QuietAction(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The padding comes after clickable, so the 12dp above and below still respond to taps.
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.outline,
    )
}

/** The shared single-line filter field, with a placeholder while empty. */
@Composable
fun FilterField(
    filter: String,
    onFilterChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = stringResource(R.string.filter_placeholder),
) {
    BasicTextField(
        value = filter,
        onValueChange = onFilterChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = MaterialTheme.colorScheme.onBackground,
        ),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.onBackground),
        decorationBox = { inner ->
            Box(
                modifier = Modifier.padding(vertical = 10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The placeholder shares the TopStart corner with the input, so it sits exactly
                // where typed text will appear. It only shows while the filter is empty and
                // disappears on the first character.
                if (filter.isEmpty()) {
                    Text(
                        text = placeholder,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The field's own text and cursor are drawn by this call. It must run exactly
                // once, or the field shows nothing and takes no input.
                inner()
            }
        },
    )
}

/**
 * A folder *as a row*: the name is the tap target, with the item count as a
 * small superscript after it.
 */
@Composable
fun FolderEditRow(
    name: String,
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onPickUp: (() -> Unit)? = null,
    enabled: Boolean = true,
    isHeld: Boolean = false,
) {
    // This uses the same dimming rule as SelectableAppRow: a disabled row fades to INERT_ALPHA
    // unless it is the held one.
    Text(
        text = buildAnnotatedString {
            append(name)
            withStyle(
                SpanStyle(
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 9.sp,
                    baselineShift = BaselineShift.Superscript,
                ),
            ) {
                // The leading space is inside the superscript span, so it is small too. For
                // example, name "Work" with count 3 renders "Work" plus a small raised " 3". A
                // count of 0 still shows as " 0".
                append(" $count")
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (enabled || isHeld) 1f else INERT_ALPHA)
            .then(
                if (onPickUp != null) {
                    // Tap opens, long-press picks up.
                    Modifier.combinedClickable(
                        enabled = enabled,
                        onLongClick = onPickUp,
                        onClick = onClick,
                    )
                } else {
                    // With no onPickUp there is no long-press, only a tap that opens.
                    Modifier.clickable(
                        enabled = enabled,
                        onClick = onClick,
                    )
                },
            )
            .padding(horizontal = 2.dp, vertical = 12.dp),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onBackground,
    )
}

/**
 * One row of a selectable list: tapping the app name toggles favorite, and
 * the row carries an inline mindful toggle and a favorite checkbox.
 */
@Composable
fun SelectableAppRow(
    app: SelectableApp,
    onToggleFavorite: () -> Unit,
    onToggleMindful: () -> Unit,
    modifier: Modifier = Modifier,
    onPickUp: (() -> Unit)? = null,
    enabled: Boolean = true,
    isHeld: Boolean = false,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            // Disabled rows dim; the held row stays full.
            .alpha(if (enabled || isHeld) 1f else INERT_ALPHA)
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all remaining width, which keeps the mindful toggle and
        // checkbox pinned to the row's end.
        Text(
            text = app.label,
            modifier = Modifier
                .weight(1f)
                .then(
                    if (onPickUp != null) {
                        // Tap toggles; long-press picks up.
                        Modifier.combinedClickable(
                            enabled = enabled,
                            onLongClick = onPickUp,
                            onClick = onToggleFavorite,
                        )
                    } else {
                        Modifier.clickable(
                            enabled = enabled,
                            onClick = onToggleFavorite,
                        )
                    },
                )
                // Spacing is padding inside the tap target, so the whole
                // visible slice of the row responds.
                .padding(horizontal = 2.dp, vertical = 10.dp),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onBackground,
        )
        // The mindful state shows only through color: onBackground when on, outline when off.
        Text(
            text = stringResource(R.string.mindful),
            modifier = Modifier
                // The padding sits inside the clickable, widening the tap target.
                .clickable(enabled = enabled, onClick = onToggleMindful)
                .padding(horizontal = 10.dp, vertical = 10.dp),
            style = MaterialTheme.typography.labelLarge,
            color = if (app.isMindful) MaterialTheme.colorScheme.onBackground
            else MaterialTheme.colorScheme.outline,
        )
        // The checkbox ignores the value it is given and only fires the same toggle as tapping the
        // label, so its state always comes from app.isFavorite. Its disabled colors match the
        // enabled ones, so a disabled row is dimmed only by the row's alpha.
        Checkbox(
            checked = app.isFavorite,
            onCheckedChange = { onToggleFavorite() },
            enabled = enabled,
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colorScheme.onBackground,
                uncheckedColor = MaterialTheme.colorScheme.outline,
                checkmarkColor = MaterialTheme.colorScheme.background,
                disabledCheckedColor = MaterialTheme.colorScheme.onBackground,
                disabledUncheckedColor = MaterialTheme.colorScheme.outline,
            ),
        )
    }
}
