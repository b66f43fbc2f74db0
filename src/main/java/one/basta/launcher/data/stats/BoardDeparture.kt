/*
 * Decodes one departure entry that groups its stop time, delay, route, trip and stop.
 */
package one.basta.launcher.data.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each part defaults to null, so an entry that lacks some keys still decodes.
 */
@Serializable
data class BoardDeparture(
    @SerialName("departure_timestamp") val departure: BoardStopTime? = null,
    val delay: BoardDelay? = null,
    val route: BoardRoute? = null,
    val trip: BoardTrip? = null,
    val stop: BoardStopReference? = null,
)
