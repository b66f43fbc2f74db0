/*
 * Renders a screen of optional access grants, one row per item, each row showing a title and a
 * reason looked up from its Access value, followed by either a grant control or a granted label.
 * AccessScreen lays out a header with a title and a Done target, then a hint, then one AccessRow
 * for each item in list order. Taps only flow outward: a row's grant tap calls onGrant with that
 * row's access, and Done calls onDone. The screen holds no state, so a row shows as granted only
 * when the caller passes a new list.
 */
package one.basta.launcher.ui.access

import androidx.annotation.StringRes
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.data.Access
import one.basta.launcher.ui.model.AccessItem
import one.basta.launcher.ui.theme.LauncherTheme

/**
 * The access screen. Optional rows in plain words, each saying what the grant
 * is for, with a control to grant it and a Done action to leave.
 */
@Composable
fun AccessScreen(
    items: List<AccessItem>,
    onGrant: (Access) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background is applied before safeDrawingPadding, so it fills behind the system bars
    // while the content stays inside the safe area.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.access_title),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
            // heightIn(min = 48.dp) keeps the Done tap target at least 48dp tall, even though its
            // text alone is shorter.
            Box(
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .clickable(onClick = onDone),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.done),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
            }
        }

        Text(
            text = stringResource(R.string.access_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.outline,
            modifier = Modifier.padding(bottom = 16.dp),
        )

        // An empty list leaves only the header and hint, with no placeholder row.
        for (item in items) {
            // Each lambda captures its own item, so a tap reports that row's access rather than
            // one shared value.
            AccessRow(item = item, onGrant = { onGrant(item.access) })
        }
    }
}

@StringRes
private fun titleRes(access: Access): Int = when (access) {
    Access.Usage -> R.string.access_usage
    Access.Location -> R.string.access_location
    Access.Calendar -> R.string.access_calendar
}

@StringRes
private fun reasonRes(access: Access): Int = when (access) {
    Access.Usage -> R.string.access_usage_why
    Access.Location -> R.string.access_location_why
    Access.Calendar -> R.string.access_calendar_why
}

@Composable
private fun AccessRow(
    item: AccessItem,
    onGrant: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the text column whatever width the trailing label leaves, so a long
        // reason wraps instead of pushing the control off the row.
        Column(modifier = Modifier.weight(1f).padding(end = 16.dp)) {
            Text(
                text = stringResource(titleRes(item.access)),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
            Text(
                text = stringResource(reasonRes(item.access)),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline,
            )
        }
        // Both states use the same vertical padding so a granted row lines up
        // with one that still offers the grant control.
        if (item.granted) {
            Text(
                text = stringResource(R.string.access_granted),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.outline,
                modifier = Modifier.padding(vertical = 10.dp),
            )
        } else {
            // clickable comes before padding, so taps on the 10dp padding around the word also
            // trigger onGrant.
            Text(
                text = stringResource(R.string.access_grant),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier
                    .clickable(onClick = onGrant)
                    .padding(horizontal = 10.dp, vertical = 10.dp),
            )
        }
    }
}

@Preview(name = "Access — granted / denied", widthDp = 360, heightDp = 740)
@Composable
private fun AccessScreenPreview() {
    LauncherTheme {
        // The preview mixes both states: Location shows the granted label, while Usage and
        // Calendar show the grant control.
        AccessScreen(
            items = listOf(
                AccessItem(Access.Usage, granted = false),
                AccessItem(Access.Location, granted = true),
                AccessItem(Access.Calendar, granted = false),
            ),
            onGrant = {},
            onDone = {},
        )
    }
}
