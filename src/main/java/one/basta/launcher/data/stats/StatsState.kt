package one.basta.launcher.data.stats

/**
 * Everything the stats page shows: app usage, today's steps and the transit board.
 */
data class StatsState(
    val usageGranted: Boolean = false,
    val week: UsageWeek = UsageWeek.Empty,
    /** Null when Health Connect is unavailable or empty. */
    val steps: StepsToday? = null,
    /** Whether step readings are offered on this device. */
    val stepsOffered: Boolean = false,
    /** Null until a transit board is set. */
    val transit: TransitBoard? = null,
    /** True while a transit fetch is in flight. */
    val transitLoading: Boolean = false,
)
