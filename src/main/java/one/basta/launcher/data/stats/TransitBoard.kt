package one.basta.launcher.data.stats

import one.basta.launcher.data.TransitAnchor

/** The departures still to come from one anchor stop, as fetched at [fetchedAt]. */
data class TransitBoard(
    val anchor: TransitAnchor,
    val stopName: String,
    val departures: List<Departure>,
    val fetchedAt: Long,
)
