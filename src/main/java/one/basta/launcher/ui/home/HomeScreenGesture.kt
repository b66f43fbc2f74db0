package one.basta.launcher.ui.home

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.verticalDrag
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

/**
 * The empty home surface takes two gestures: a vertical swipe past
 * [swipeThreshold] opens search, and holding the press until the
 * long-press timeout opens favourite editing.
 *
 * The hold is a deadline timed from the *press*: it fires whether or not
 * the finger moves within the touch slop. A lift, a sideways drag or a
 * pointer taken by something else before the deadline decides nothing.
 */
internal suspend fun AwaitPointerEventScope.detectHomeGesture(
	swipeThreshold: Float,
	search: State<() -> Unit>,
	editFavorites: State<() -> Unit>,
) {
	val down = awaitFirstDown()
	val slop = viewConfiguration.touchSlop
	var moved = Offset.Zero

	// Reading the lambdas through State only once a decision is made keeps
	// a recomposition during the wait from committing this gesture to
	// whichever body was current when the finger landed.
	val verdict = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
		// Stays STILL when the pointer vanishes or is consumed elsewhere; a null result instead
		// means the hold deadline passed.
		var verdict = Verdict.STILL
		while (true) {
			val change = awaitPointerEvent().changes
				.firstOrNull { it.id == down.id }
				?: break // pointer vanished: let it go, decide nothing
			if (change.isConsumed) break // something else owns it now

			if (change.changedToUpIgnoreConsumed()) {
				verdict = Verdict.LIFTED
				break
			}

			// Summed from the press, so slow drift still adds up to the slop.
			moved += change.positionChange()
			// Checked before vertical: past the slop with x larger than y, the gesture is dropped.
			if (abs(moved.x) > slop && abs(moved.x) > abs(moved.y)) {
				break // sideways, not ours
			}

			if (abs(moved.y) > slop) {
				// Vertical movement belongs to the surface now.
				change.consume()
				verdict = Verdict.DRAGGING
				break
			}
		}
		verdict
	}

	when (verdict) {
		null -> editFavorites.value()
		Verdict.DRAGGING -> {
			// The touch slop is already crossed, so follow the pointer
			// directly.
			var distance = moved.y
			// Starting from moved.y counts the slop already travelled: with slop 8 and threshold
			// 100, 92 more pixels open search.
			verticalDrag(down.id) { change ->
				distance += change.positionChange().y
				change.consume()
			}
			// Either direction counts.
			if (abs(distance) >= swipeThreshold) search.value()
		}
		Verdict.STILL, Verdict.LIFTED -> Unit
	}
}
