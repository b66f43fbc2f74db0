package one.basta.launcher.ui

import android.content.Intent
import android.text.format.DateFormat
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.Lifecycle.State
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.platform.app.InstrumentationRegistry
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import one.basta.launcher.MainActivity

/** The launcher as the host runs it: MainActivity under a compose rule. */
typealias Launcher = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits until a node matches; if none does, fails showing the screen. */
fun Launcher.see(matcher: SemanticsMatcher) = try {
    // Gives up after 5 seconds.
    waitUntil(5_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    // The failure carries the whole semantics tree of the first root.
    throw AssertionError("No ${matcher.description} in\n" + onAllNodes(isRoot())[0].printToString(), e)
}

/** Waits until [text] shows (or, with [part], a text holding it). */
fun Launcher.see(text: String, part: Boolean = false) = see(hasText(text, part))

fun Launcher.gone(text: String, part: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, part).fetchSemanticsNodes().isEmpty() }

/**
 * Only clickable nodes count, and the wait lets a node that appears after recomposition be tapped.
 * With several matches, the first is tapped.
 */
fun Launcher.tap(text: String, part: Boolean = false) = (hasText(text, part) and hasClickAction()).let {
    see(it)
    onAllNodes(it)[0].performClick()
}

/** The texts of the tappable rows (not fields or checkboxes), top to bottom. */
fun Launcher.rows() = onAllNodes(hasClickAction() and !hasSetTextAction()).fetchSemanticsNodes()
    .mapNotNull { it.config.getOrNull(Text)?.joinToString() }

/** The [index]th drop slot of a held entry's list. */
fun Launcher.slot(index: Int) = onAllNodes(hasClickAction() and !hasText("", true) and !isToggleable())[index].performClick()

/**
 * Fails unless exactly one text field is on screen.
 */
fun Launcher.type(text: String) = onNode(hasSetTextAction()).performTextInput(text)

/** Holds the empty bottom of the home surface, which opens editing. */
fun Launcher.edit() {
    // 97% of the height is below the favourites, on the empty surface.
    onRoot().performTouchInput { longClick(percentOffset(.5f, .97f)) }
    see("Favourites")
}

/** The clock's time in [zone], as it showed when composed (it ticks on the minute). */
fun Launcher.seeTime(zone: ZoneId) {
    val now = ZonedDateTime.now(zone)
    val time = DateTimeFormatter.ofPattern(if (DateFormat.is24HourFormat(activity)) "HH:mm" else "h:mm")
    // The minute before is accepted too, in case the minute turns between composing and checking.
    see(hasText(time.format(now)) or hasText(time.format(now.minusMinutes(1))))
}

/** The system back. */
fun Launcher.back() = waitForIdle().also { runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() } }

/** The Home button: the HOME activity gets a new intent. */
fun Launcher.pressHome() = runOnUiThread {
    // The launcher is already running as the HOME activity, so Home reaches it as a new intent.
    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
}

/** The user leaves and comes back: the activity pauses and resumes. */
fun Launcher.resume() = activityRule.scenario.run {
    // STARTED then RESUMED runs onPause and then onResume.
    moveToState(State.STARTED)
    moveToState(State.RESUMED)
}
