package one.basta.launcher.data

/**
 * One snapshot of today's phone use. All the math lives here so the
 * providers (and everything that reads them) stay dumb.
 *
 * [granted] false means there is no honest reading and callers should
 * render the unknown card rather than treat it as zero use. [totalMillis]
 * is the phone-wide foreground total, [perPackageMillis] is foreground
 * time keyed by package and [opensPerPackage] is foreground-entry counts.
 */
data class UsageToday(
    val granted: Boolean,
    val totalMillis: Long,
    val perPackageMillis: Map<String, Long>,
    val opensPerPackage: Map<String, Int>,
) {
    /** Whole minutes of [totalMillis]. */
    val totalMinutes: Int get() = (totalMillis / 60_000L).toInt()

    /**
     * One app's minutes + opens for today, or null when the reading is not
     * granted. An app with no recorded use gets zero minutes and zero opens.
     */
    fun forPackage(packageName: String): AppUsage? {
        if (!granted) return null
        val millis = perPackageMillis[packageName] ?: 0L
        val opens = opensPerPackage[packageName] ?: 0
        // Minutes are truncated rather than rounded, the same way as totalMinutes, so 119_999 ms
        // reads as 1 minute and anything under 60_000 ms reads as 0.
        return AppUsage((millis / 60_000L).toInt(), opens)
    }

    /**
     * Unknown has granted false, so forPackage on it always returns null for any package.
     */
    companion object {
        /** No reading available. */
        val Unknown = UsageToday(
            granted = false,
            totalMillis = 0L,
            perPackageMillis = emptyMap(),
            opensPerPackage = emptyMap(),
        )
    }
}
