package one.basta.launcher.data

import kotlinx.serialization.Serializable

/** The user's settings: the second clock's zone, the Golemio key and the home and work stops. */
@Serializable
data class Settings(
    val secondClockZone: String? = null,
    val golemioKey: String = "",
    val homeStop: TransitStop? = null,
    val workStop: TransitStop? = null,
) {
    fun stopAt(end: TransitEnd): TransitStop? = if (end == TransitEnd.HOME) homeStop else workStop

    /** The ends that have a stop, home first. */
    fun transitAnchors(): List<TransitAnchor> =
        TransitEnd.entries.mapNotNull { end -> stopAt(end)?.let { TransitAnchor(end, it) } }
}

/** A transit stop (one platform) as Golemio names it. */
@Serializable
data class TransitStop(
    val stopId: String,
    val name: String,
    val platform: String = "",
    val latitude: Double,
    val longitude: Double,
)

data class Coordinates(val latitude: Double, val longitude: Double)
