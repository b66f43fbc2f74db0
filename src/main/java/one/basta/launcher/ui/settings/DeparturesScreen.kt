/*
 * A stateless settings screen for entering the departures key and seeing which ends can be asked
 * about. The caller owns every value: the key text, whether a key is present, the end rows and a
 * status line, and it gets edits, picks and the exit back through three callbacks. The key field
 * drives nothing itself; hasKey alone decides whether end rows take taps and whether the status or
 * a needs-key message shows at the bottom.
 */
package one.basta.launcher.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.ui.model.TransitEndRow
import one.basta.launcher.ui.theme.LauncherTheme

/** Where the departures provider keeps the one thing it needs: a key. */
@Composable
fun DeparturesScreen(
	apiKey: String,
	hasKey: Boolean,
	ends: List<TransitEndRow>,
	status: String?,
	onKeyChange: (String) -> Unit,
	onPick: (TransitEnd) -> Unit,
	onDone: () -> Unit,
	modifier: Modifier = Modifier,
) {
	// safeDrawingPadding keeps all content clear of system bars and cutouts before the 28dp side
	// margin is added.
	Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).safeDrawingPadding().padding(horizontal = 28.dp)) {
		// The gesture on this screen is the device's *system* back (a three-button
		// navigation bar often has none), so a visible way out is always here.
		Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(top = 24.dp)) {
			Text(stringResource(R.string.departures_title), style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground)
			// heightIn(min = 48.dp) gives the Done text a tap target at least 48dp tall even
			// though the text itself is smaller; a tap calls onDone.
			Box(contentAlignment = Alignment.Center, modifier = Modifier.heightIn(min = 48.dp).clickable(onClick = onDone)) {
				Text(stringResource(R.string.done), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = 12.dp))
			}
		}
		Text(stringResource(R.string.departures_hint), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)

		Text(stringResource(R.string.departures_key), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline, modifier = Modifier.padding(top = 24.dp))
		// The field is controlled: it shows apiKey and sends each edit to onKeyChange, so the text
		// only changes once the caller passes the new value back in. ImeAction.Done only sets the
		// keyboard's action key, since no keyboardActions handler is given.
		BasicTextField(value = apiKey, onValueChange = onKeyChange, singleLine = true, textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onBackground), cursorBrush = SolidColor(MaterialTheme.colorScheme.onBackground), keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), decorationBox = { field ->
			Box(contentAlignment = Alignment.TopStart) {
				// The placeholder is drawn beneath the field only while apiKey is empty, and
				// field() must still be called so the editable text and cursor render.
				if (apiKey.isEmpty()) Text(stringResource(R.string.departures_key_placeholder), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
				field()
			}
		},
		)
		Text(stringResource(R.string.departures_key_help), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)

		// The ends it can be asked about.
		Text(stringResource(R.string.departures_section_ends), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline, modifier = Modifier.padding(top = 28.dp, bottom = 2.dp))
		// One EndRow per entry, in list order, each enabled only by hasKey, so without a key every
		// row is still listed but ignores taps; an empty list leaves just the section heading.
		ends.forEach { row ->
			EndRow(row, hasKey, { onPick(row.end) })
		}
		(if (hasKey) {
			status
		} else {
			stringResource(R.string.departures_needs_key)
		})?.let {
			// This runs only when the chosen text is non-null: with a key it is the caller's
			// status, and a null status hides the line; without a key the needs-key string always
			// shows and any status is ignored.
			Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline, modifier = Modifier.padding(top = 8.dp))
		}
	}
}

/**
 * The whole row is one click target, disabled when enabled is false, and the label then dims to
 * onSurfaceVariant.
 */
@Composable
private fun EndRow(
	row: TransitEndRow,
	enabled: Boolean,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
) {
	Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick).padding(vertical = 14.dp)) {
		val body = MaterialTheme.typography.bodyLarge
		Text(row.label, style = body, color = if (enabled) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurfaceVariant)
		// The stop (or a placeholder when there is none) and the note share one line.
		val caption = listOfNotNull(row.stop ?: stringResource(R.string.departures_no_stop), row.note).joinToString("  ·  ")
		// The stop part is never null after the fallback, so the caption always has at least one
		// part: a stop "Central" with a null note gives just "Central", while a null stop with
		// note "2 min" gives the placeholder, the spaced dot, then "2 min".
		Text(caption, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
	}
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun DeparturesScreenPreview() {
	LauncherTheme {
		DeparturesScreenSingletons.departuresWithSubtitle()
	}
}

/**
 * With hasKey false and an empty key, this shows the field placeholder and the needs-key message;
 * the null status is never consulted.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun DeparturesScreenEmptyPreview() {
	LauncherTheme {
		DeparturesScreen(hasKey = false, apiKey = "", ends = emptyList(), status = null, onKeyChange = {}, onPick = {}, onDone = {})
	}
}
