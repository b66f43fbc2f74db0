/*
 * Shows today's usage total as one muted text line or, when the total is null, a tappable prompt
 * that calls the supplied callback. Two previews render each branch inside LauncherTheme.
 */
package one.basta.launcher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.common.formatMinutes
import one.basta.launcher.ui.theme.LauncherTheme

/**
 * Single muted line showing today's usage.
 * Null minutes means usage access isn't granted yet — the line then asks for it and
 * calls [onGrantUsageAccess] on tap.
 */
@Composable
fun UsageLine(
    totalMinutesToday: Int?,
    onGrantUsageAccess: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only null selects the prompt; zero is a real total and takes the formatted branch.
    if (totalMinutesToday == null) {
        // Only this branch is clickable. Because clickable comes before padding, the vertical
        // padding is part of the tap area.
        Text(
            text = stringResource(R.string.usage_grant),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.outline,
            modifier = modifier
                .clickable(onClick = onGrantUsageAccess)
                .padding(vertical = 4.dp),
        )
    } else {
        // The total passes through formatMinutes before it goes into the string resource, so the
        // raw Int never appears directly.
        Text(
            text = stringResource(R.string.usage_today, formatMinutes(totalMinutesToday)),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = modifier.padding(vertical = 4.dp),
        )
    }
}

// Previews
@Preview
@Composable
private fun UsageLinePreview() {
    LauncherTheme {
        // 83 minutes renders the granted branch.
        UsageLine(totalMinutesToday = 83, onGrantUsageAccess = {})
    }
}

@Preview
@Composable
private fun UsageLineUngrantedPreview() {
    LauncherTheme {
        // Null renders the grant prompt.
        UsageLine(totalMinutesToday = null, onGrantUsageAccess = {})
    }
}
