package one.basta.launcher.data

/** The grace window absorbing a fast same-app bounce (one visit, not two). */
const val SAME_APP_GRACE_MILLIS = 2_000L

/**
 * Splits the signal log, clamped to the window, into per-package foreground
 * sessions.
 *
 * A PAUSED of the current app is held; if the same app resumes within
 * [sameAppGraceMillis] the pause is forgiven and the visit continues as one
 * session. A longer gap ends the earlier session at the held pause and starts
 * a new one.
 */
fun foregroundSessions(
    signals: List<SignalAt>,
    windowStart: Long,
    windowEnd: Long,
    sameAppGraceMillis: Long = SAME_APP_GRACE_MILLIS,
): List<ForegroundSession> {
    val out = mutableListOf<ForegroundSession>()
    val seen = mutableSetOf<String>()
    var current: String? = null
    var start = windowStart
    var pendingPause: Long? = null

    fun endCurrent(end: Long) {
        val pkg = current ?: return
        // The clamped end keeps every session's length at zero or more.
        out += ForegroundSession(pkg, start, end.coerceAtLeast(start))
        current = null
        pendingPause = null
    }

    fun settleHeldPause() {
        val held = pendingPause
        if (held != null) endCurrent(held)
    }

    for ((signal, pkg, at0) in signals) {
        // Clamping moves earlier signals to windowStart and later ones to windowEnd, so sessions
        // never leave the window.
        val at = at0.coerceIn(windowStart, windowEnd)
        when (signal) {
            ForegroundSignal.BOOTED -> {
                settleHeldPause()
                // A reboot after the visit began drops the open visit instead of emitting it.
                if (start < at) {
                    // open span is dropped across the reboot
                    current = null
                    pendingPause = null
                }
            }
            ForegroundSignal.ALL_ENDED -> {
                settleHeldPause()
                endCurrent(at)
            }
            ForegroundSignal.PAUSED -> {
                when {
                    pkg == null -> Unit
                    current == pkg -> pendingPause = at // held for the grace window
                    current == null -> {
                        // Only a package's first signal can imply a pre-window session; later
                        // PAUSEDs of it add nothing.
                        if (pkg !in seen) {
                            // foreground since before the window; session starts at the window edge
                            out += ForegroundSession(pkg, windowStart, at)
                        }
                    }
                    // else: another app is current, so this PAUSED is ignored
                }
                if (pkg != null) seen += pkg
            }
            ForegroundSignal.RESUMED -> {
                if (pkg == null) continue
                val held = pendingPause
                when {
                    current != pkg -> {
                        // A held pause closes the old session at the pause time, not at this
                        // resume.
                        settleHeldPause()
                        endCurrent(at)
                        current = pkg
                        start = at
                    }
                    // A strictly longer gap splits the visit. With the 2_000 default, a pause at
                    // 10_000 and a resume at 12_500 give two sessions, while a resume at 12_000
                    // keeps one.
                    held != null && at - held > sameAppGraceMillis -> {
                        endCurrent(held) // grace elapsed: the earlier visit really ended
                        current = pkg
                        start = at
                    }
                    else -> pendingPause = null // same visit: drop the held pause
                }
                seen += pkg
            }
        }
    }
    settleHeldPause()
    endCurrent(windowEnd)
    return out
}

/** Wall-clock time covered by any of [sessions], overlaps merged once. */
fun mergedDuration(sessions: List<ForegroundSession>): Long {
    if (sessions.isEmpty()) return 0
    var total = 0L
    val sorted = sessions.sortedBy { it.start }
    var curStart = sorted.first().start
    var curEnd = sorted.first().end
    for (s in sorted.drop(1)) {
        // Touching sessions merge, so [0,5], [5,8] and [3,4] give 8.
        if (s.start > curEnd) {
            total += curEnd - curStart
            curStart = s.start
            curEnd = s.end
        } else if (s.end > curEnd) {
            curEnd = s.end
        }
    }
    return total + (curEnd - curStart)
}
