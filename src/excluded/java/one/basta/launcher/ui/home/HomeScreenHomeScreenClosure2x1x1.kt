package one.basta.launcher.ui.home

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitVerticalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.verticalDrag
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

/**
 * Home-screen gesture recogniser. At most one gesture per interaction:
 *  - vertical drag beyond [swipeThreshold] px (either direction) → [search];
 *  - still hold past the long-press timeout → [editFavorites];
 *  - lift before either resolves → neither (a plain tap stays a tap).
 */
internal class HomeScreenHomeScreenClosure2x1x1(
    private val swipeThreshold: Float,
    private val search: State<() -> Unit>,
    private val editFavorites: State<() -> Unit>,
) : suspend AwaitPointerEventScope.() -> Unit {

    // Restricted suspend calls need the scope as the receiver, so the gesture lives in a receiver lambda.
    private val gesture: suspend AwaitPointerEventScope.() -> Unit = gesture@{
        val down = awaitFirstDown(requireUnconsumed = false)
        var travelled = 0f
        var settledBeforeTimeout = false
        // The timeout counts from the down. Once slop is crossed, the drag below runs with no time
        // limit.
        val slopChange = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
            val change = awaitVerticalTouchSlopOrCancellation(down.id) { change, overSlop ->
                travelled += overSlop
                // Consuming claims the pointer so parent scrollables don't also react to the same
                // movement.
                change.consume()
            }
            settledBeforeTimeout = true
            change
        }
        if (slopChange == null) {
            // Null before the timeout means the finger lifted or the drag was cancelled — a plain tap, no gesture.
            if (!settledBeforeTimeout) editFavorites.value()
            return@gesture
        }
        verticalDrag(slopChange.id) { change ->
            travelled += change.positionChange().y
            change.consume()
        }
        // The sum is signed: 120px down then 120px back up nets zero and triggers nothing. It
        // fires once, after the drag ends.
        if (abs(travelled) >= swipeThreshold) search.value()
    }

    override suspend fun invoke(scope: AwaitPointerEventScope) = gesture.invoke(scope)
}
