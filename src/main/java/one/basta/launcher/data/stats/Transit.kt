package one.basta.launcher.data.stats

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import one.basta.launcher.data.Coordinates
import one.basta.launcher.data.TransitAnchor
import one.basta.launcher.data.TransitEnd

/** One departure: the route's short name, when it leaves and its delay when known. */
data class Departure(val route: String, val at: Long, val delayMinutes: Int?)

/**
 * Where the departures stand for the settings screen: whether location is granted and known,
 * the distance to each end's stop and the end whose stop is near enough to show.
 */
data class TransitStatus(
    val locationGranted: Boolean = true,
    val located: Boolean = true,
    val metresAway: Map<TransitEnd, Double> = emptyMap(),
    val nearest: TransitEnd? = null,
)

/** The departures that haven't left at [now], soonest first. */
fun stillToCome(departures: List<Departure>, now: Long): List<Departure> =
    departures.filter { it.at >= now }.sortedBy { it.at }

/** Whole minutes from [now] until [at]; never below zero. */
fun minutesUntil(at: Long, now: Long): Int = ((at - now) / 60_000L).coerceAtLeast(0L).toInt()

/** Great-circle distance in metres. */
fun metresBetween(a: Coordinates, b: Coordinates): Double {
    val lat1 = Math.toRadians(a.latitude)
    val lat2 = Math.toRadians(b.latitude)
    val h = sin((lat2 - lat1) / 2).pow(2) +
        cos(lat1) * cos(lat2) * sin(Math.toRadians(b.longitude - a.longitude) / 2).pow(2)
    return 2 * EARTH_RADIUS_METRES * asin(sqrt(h))
}

/** The anchor whose stop is closest to [at], if it lies within [withinMetres]. */
fun nearestAnchor(
    at: Coordinates,
    anchors: List<TransitAnchor>,
    withinMetres: Double = TransitConfig.NEAR_METRES,
): TransitAnchor? =
    anchors
        .map { it to metresBetween(at, Coordinates(it.stop.latitude, it.stop.longitude)) }
        .filter { (_, metres) -> metres <= withinMetres }
        .minByOrNull { (_, metres) -> metres }
        ?.first

private const val EARTH_RADIUS_METRES = 6_371_000.0
