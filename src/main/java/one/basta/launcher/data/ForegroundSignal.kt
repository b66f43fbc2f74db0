package one.basta.launcher.data

/** Foreground-affecting event kinds the sessionizer reads from the log. */
enum class ForegroundSignal { RESUMED, PAUSED, ALL_ENDED, BOOTED }
