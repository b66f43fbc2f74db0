/*
 * Turns per-app usage into short text: minutes become "Xm" or "Xh Ym", the open count is added
 * only when positive, and the composable appends that text to a label in a muted, smaller style.
 */
package one.basta.launcher.ui.common

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import one.basta.launcher.data.AppUsage

private const val MINUTES_PER_HOUR = 60

// "12m", "2h 10m", "45h 10m"
fun formatMinutes(minutes: Int): String =
    if (minutes < MINUTES_PER_HOUR) "${minutes}m"
    else "${minutes / MINUTES_PER_HOUR}h ${minutes % MINUTES_PER_HOUR}m"

/**
 * With 130 minutes and 3 opens this gives "2h 10m  ·  3×"; zero opens shows only the time.
 */
fun formatUsage(usage: AppUsage): String =
    if (usage.opensToday > 0) "${formatMinutes(usage.minutesToday)}  ·  ${usage.opensToday}×"
    else formatMinutes(usage.minutesToday)

// App name, followed by muted usage text ("34m  ·  12×") when usage is given.
@Composable
fun labelWithUsage(label: String, usage: AppUsage?): AnnotatedString = buildAnnotatedString {
    append(label)
    if (usage != null) {
        // Reading the theme's colors is why this builder must run inside composition.
        withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp)) {
            append("  ·  ${formatUsage(usage)}")
        }
    }
}
