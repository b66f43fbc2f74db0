/*
 * Shows a screen before an app launch that asks for an intention, counts down and reports today's
 * use of the app, then hands the typed text to whichever of two actions the user taps. The typed
 * text and the seconds left are screen state, both reset when appLabel changes. A coroutine lowers
 * the count once a second, and the field writes text back through its callback. From these two
 * values the screen works out on each recomposition whether "open" can be tapped. IntentionField
 * keeps no state of its own and only displays what the screen passes in.
 */
package one.basta.launcher.ui.intention

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import one.basta.launcher.R
import one.basta.launcher.data.AppUsage
import one.basta.launcher.ui.common.formatMinutes
import one.basta.launcher.ui.theme.LauncherTheme

/**
 * Shown before opening an app: asks for an intention and runs a countdown. "Open anyway"
 * becomes available once the countdown is over and an intention has been written.
 */
@Composable
fun IntentionScreen(
    appLabel: String,
    usage: AppUsage?,
    onNeverMind: (intention: String) -> Unit,
    onOpenAnyway: (intention: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed to appLabel, so showing the screen for another app clears the text rather than
    // carrying it over.
    var intention by remember(appLabel) { mutableStateOf("") }
    var secondsLeft by remember(appLabel) { mutableIntStateOf(COUNTDOWN_SECONDS) }

    // Shares its key with both state holders, so a new app both resets the count to
    // COUNTDOWN_SECONDS and restarts this loop. The loop reaches 0 after ten ticks and is
    // cancelled if the screen leaves composition.
    LaunchedEffect(appLabel) {
        while (secondsLeft > 0) {
            delay(1_000)
            secondsLeft--
        }
    }

    // Keyboard up and ready the moment the screen appears.
    val requester = remember { FocusRequester() }
    // Runs once per appLabel after the field, which carries this requester through its modifier,
    // has been composed.
    LaunchedEffect(appLabel) { requester.requestFocus() }

    // For example, 3 seconds left with "reply to a message" gives false, and 0 seconds with "   "
    // also gives false, since isNotBlank rejects text made only of whitespace.
    val ready = secondsLeft == 0 && intention.isNotBlank()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(72.dp))

        Text(
            text = appLabel,
            style = MaterialTheme.typography.displaySmall,
            color = MaterialTheme.colorScheme.onBackground,
        )

        // With null usage, both the usage line and its spacer are left out.
        if (usage != null) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = if (usage.opensToday > 0) {
                    // The count is passed twice, once to pick the plural form and once as a format
                    // argument. The preview's 14 opens and 72 minutes would give formatMinutes(72)
                    // and 14.
                    pluralStringResource(
                        R.plurals.intention_usage_opens,
                        usage.opensToday,
                        formatMinutes(usage.minutesToday),
                        usage.opensToday,
                    )
                } else {
                    // Zero or fewer opens falls back to a string that shows only the minutes.
                    stringResource(R.string.intention_usage_today, formatMinutes(usage.minutesToday))
                },
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        Spacer(Modifier.height(56.dp))

        IntentionField(
            intention = intention,
            onIntentionChange = { intention = it },
            modifier = Modifier.focusRequester(requester),
        )

        // Takes up the free height, pushing both actions to the bottom of the column.
        Spacer(Modifier.weight(1f))

        // Always clickable, even mid-countdown, and passes whatever has been typed, which may be
        // empty.
        Text(
            text = stringResource(R.string.intention_never_mind),
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onNeverMind(intention) }
                .padding(vertical = 20.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineMedium,
        )

        // Enabled only once the countdown has finished and an intention is written.
        Text(
            text = if (secondsLeft > 0) {
                // Shows the remaining seconds, such as 7, while the count runs.
                stringResource(R.string.intention_open_countdown, secondsLeft)
            } else {
                stringResource(R.string.intention_open)
            },
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = ready) { onOpenAnyway(intention) }
                .padding(vertical = 16.dp),
            color = if (ready) {
                // Colour is the only visual sign of whether the action is enabled. Once the count
                // ends with blank text, the label reads as plain "open" but stays disabled and
                // outlined.
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.outline
            },
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))
    }
}

/** A borderless field: a quiet prompt until you type, the text itself once you have. */
@Composable
private fun IntentionField(
    intention: String,
    onIntentionChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val textStyle = MaterialTheme.typography.headlineSmall.copy(
        color = MaterialTheme.colorScheme.onBackground,
    )
    // ImeAction.None gives the keyboard no action key, so the only way out is through the two
    // actions below.
    BasicTextField(
        value = intention,
        onValueChange = onIntentionChange,
        textStyle = textStyle,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.onBackground),
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.None,
        ),
        modifier = modifier.fillMaxWidth(),
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.TopStart) {
                // The prompt checks isEmpty while ready checks isNotBlank, so typing a single
                // space hides the prompt but does not enable opening.
                if (intention.isEmpty()) {
                    Text(
                        text = stringResource(R.string.intention_question),
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Composed after the prompt, so the text field sits over it in the Box.
                inner()
            }
        },
    )
}

/**
 * Starting value of the countdown, in seconds, for every app.
 */
private const val COUNTDOWN_SECONDS = 10

/**
 * Non-zero opens here take the plural branch of the usage line.
 */
@Preview(showBackground = true)
@Composable
private fun IntentionScreenPreview() {
    LauncherTheme {
        IntentionScreen(
            appLabel = "Instagram",
            usage = AppUsage(
                minutesToday = 72,
                opensToday = 14,
            ),
            onNeverMind = {},
            onOpenAnyway = {},
        )
    }
}

/**
 * Null usage renders the screen without any usage line.
 */
@Preview(showBackground = true)
@Composable
private fun IntentionScreenNoUsagePreview() {
    LauncherTheme {
        IntentionScreen(
            appLabel = "Instagram",
            usage = null,
            onNeverMind = {},
            onOpenAnyway = {},
        )
    }
}
