/*
 * Bundles a list of DayBar entries with a single caption string.
 */
package one.basta.launcher.ui.model

data class WeekUi(
    val bars: List<DayBar>,
    val caption: String,
)
