/*
 * Wraps composable content in Material 3 with one fixed dark palette, so every screen inside reads
 * its colours from MaterialTheme.colorScheme.
 */
package one.basta.launcher.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Ink = Color(0xFF000000)
private val Paper = Color(0xFFEDEDED)
private val Muted = Color(0xFF8A8A8A)
private val Line = Color(0xFF3A3A3A)

/**
 * Only the listed roles are set; every other role keeps the darkColorScheme default. Ink is opaque
 * black, used for backgrounds and as text on Paper.
 */
private val LauncherColorScheme = darkColorScheme(
    primary = Paper,
    onPrimary = Ink,
    secondary = Paper,
    onSecondary = Ink,
    surface = Ink,
    onSurface = Paper,
    surfaceVariant = Ink,
    onSurfaceVariant = Muted,
    outline = Line,
    outlineVariant = Line,
    background = Ink,
    onBackground = Paper,
)

@Composable
fun LauncherTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LauncherColorScheme,
        content = content,
    )
}
