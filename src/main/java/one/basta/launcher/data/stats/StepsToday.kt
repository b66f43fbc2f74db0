package one.basta.launcher.data.stats

/** Readings for today. [metres] is null when only the step count flows in. */
data class StepsToday(val steps: Long, val metres: Double?)
