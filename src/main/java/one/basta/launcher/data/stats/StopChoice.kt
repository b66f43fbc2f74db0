package one.basta.launcher.data.stats

import one.basta.launcher.data.TransitStop

/** A transit stop plus its direction labels. */
data class StopChoice(val stop: TransitStop, val directions: List<String>)
