/*
 * Renders one row of a second lazy list of apps, using the same change-mask check as the row
 * above, but with only two remembered handlers. These are a favorite toggle and a mindful toggle,
 * both bound to the app at the given index. No press handler is built. Whether the row is
 * highlighted depends on held, which is read fresh on every run of the body. The two remember
 * blocks must keep their order because the composer matches slots by position.
 */
package one.basta.launcher.ui.edit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import one.basta.launcher.ui.model.SelectableApp

/**
 * held is captured at construction, so a change to it reaches this row only through a new instance
 * of the class.
 */
class EditFavoritesScreenEditFavoritesScreenLambdaLambdaLambdaInlinedItemsDefaultClosure42x41x40x8(
    private val items: List<SelectableApp>,
    private val onToggleFavorite: (SelectableApp) -> Unit,
    private val onToggleMindful: (SelectableApp) -> Unit,
    private val held: SelectableApp?,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty: Int = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Same mask handling as before: 4 or 2 for scope, 32 or 16 for index, and the composer is
        // only asked when the caller's bits are zero.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // With changed = 0 and nothing changed, dirty is 18, which does not match 146, so the body
        // still runs.
        if (composer.shouldExecute((dirty and 147) != 146, (dirty and 1))) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // index must lie within items; otherwise the lookup throws.
            val app: SelectableApp = items[index]
            composer.startReplaceGroup(1473105407)
            sourceInformation(composer, "CN(app)*214@9438L25,215@9503L24,212@9350L370:EditFavoritesScreen.kt#doty5n")
            sourceInformationMarkerStart(composer, -1199403989, "CC(remember):EditFavoritesScreen.kt#9igjgp")
            // Reuses the stored handler unless onToggleFavorite or app changed, or the slot is
            // empty on first composition.
            var invalid: Boolean = composer.changed(onToggleFavorite) or composer.changed(app)
            var remembered: Any? = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                val value: Function0<Unit> = FavoriteToggleClickB(onToggleFavorite, app)
                composer.updateRememberedValue(value)
                remembered = value
            }
            sourceInformationMarkerEnd(composer)
            val onClick: Function0<Unit> = remembered as Function0<Unit>
            sourceInformationMarkerStart(composer, -1199401910, "CC(remember):EditFavoritesScreen.kt#9igjgp")
            // The mindful handler follows the same rule, keyed on onToggleMindful and app.
            invalid = composer.changed(onToggleMindful) or composer.changed(app)
            remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                val value: Function0<Unit> = MindfulToggleClickB(onToggleMindful, app)
                composer.updateRememberedValue(value)
                remembered = value
            }
            sourceInformationMarkerEnd(composer)
            val onLongClick: Function0<Unit> = remembered as Function0<Unit>
            // Rows are highlighted only while no favorite is held.
            val isHighlighted: Boolean = if (held == null) true else false
            // onPress is null here, so a press on this row triggers no handler.
            SelectableAppRow(
                app = app,
                onClick = onClick,
                onLongClick = onLongClick,
                onPrimaryClick = null,
                onPress = null,
                isHighlighted = isHighlighted,
                showCheckbox = false,
                composer,
                0,
                88,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
