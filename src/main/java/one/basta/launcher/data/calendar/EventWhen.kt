package one.basta.launcher.data.calendar

/**
 * A temporal relation of an event to "now" in proximity terms, not wall-clock copy.
 */
sealed interface EventWhen {
    /** Already started. */
    data object Now : EventWhen
    /** Under an hour out, rounded up so "0 min" never shows for a live one. */
    data class InMinutes(val minutes: Int) : EventWhen
    /** Later today, pinned to the wall-clock time it starts. */
    data class AtTime(val start: Long) : EventWhen
    /** Further out: tomorrow or beyond. */
    data class OnDay(val start: Long) : EventWhen
}
