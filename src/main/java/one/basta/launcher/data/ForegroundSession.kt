package one.basta.launcher.data

/** A span of foreground time for one app: when it came forward, when it left. */
data class ForegroundSession(val packageName: String, val start: Long, val end: Long) {
    /**
     * Same unit as start and end, e.g. 1000 to 4000 gives 3000.
     */
    val duration: Long get() = end - start
}
