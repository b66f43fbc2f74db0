/*
 * These types deserialise Golemio's departure-board body. Every field is nullable or has a
 * default, so a key missing from the JSON decodes to null, false or an empty list instead of
 * failing.
 */
package one.basta.launcher.data.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Golemio's `/v2/pid/departureboards` body: the matched stops and their departures. */
@Serializable
data class BoardResponse(
    val stops: List<BoardStop> = emptyList(),
    val departures: List<BoardDeparture> = emptyList(),
)

/**
 * SerialName maps the API's snake_case keys onto these property names.
 */
@Serializable
data class BoardStop(
    @SerialName("stop_id") val id: String? = null,
    @SerialName("stop_name") val name: String? = null,
    @SerialName("platform_code") val platform: String? = null,
    @SerialName("stop_lat") val latitude: Double? = null,
    @SerialName("stop_lon") val longitude: Double? = null,
)

@Serializable
data class BoardStopTime(val predicted: String? = null, val scheduled: String? = null)

@Serializable
data class BoardRoute(@SerialName("short_name") val shortName: String? = null)

/**
 * When is_canceled is absent, the trip reads as not cancelled.
 */
@Serializable
data class BoardTrip(val headsign: String? = null, @SerialName("is_canceled") val canceled: Boolean = false)

@Serializable
data class BoardStopReference(val id: String? = null)
