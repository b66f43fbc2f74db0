package one.basta.launcher.data

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.SystemClock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.math.round

/**
 * Reads the device location.
 *
 * Permission is never requested here: if the user has not granted it, [current] and [recent]
 * return null.
 */
class LocationProvider(context: Context) {

    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(LocationManager::class.java)

    fun hasPermission(): Boolean =
        appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * A [Coordinates] pair, rounded to two decimal places when [rounded] is set, or null when
     * permission is missing, no provider is enabled, or no fix of any age can be found.
     *
     * A last known fix no older than [STALE_AFTER_MILLIS] is used first. Otherwise a fresh fix is
     * requested within [FIX_BUDGET_MILLIS], and if none arrives the last known fix of any age is
     * used.
     */
    suspend fun current(rounded: Boolean = true): Coordinates? =
        fix(roundToCoarseGrid = rounded, maxAgeMillis = STALE_AFTER_MILLIS, fallBackToStale = true)

    /**
     * The last known fix if it is no older than [maxAge], otherwise a fresh fix if one arrives
     * within [FIX_BUDGET_MILLIS], otherwise null. Unrounded.
     */
    suspend fun recent(maxAge: Long = FRESH_ENOUGH_MILLIS): Coordinates? =
        fix(roundToCoarseGrid = false, maxAgeMillis = maxAge, fallBackToStale = false)

    private suspend fun fix(
        roundToCoarseGrid: Boolean,
        maxAgeMillis: Long,
        fallBackToStale: Boolean,
    ): Coordinates? {
        // Without a location service there is nothing to ask, so this reads the same as missing
        // permission.
        val manager = locationManager ?: return null
        if (!hasPermission()) return null

        val providers = preferredProviders(manager)

        // A cached fix that is recent enough saves asking the providers at all.
        lastKnown(manager, providers, maxAgeMillis, roundToCoarseGrid)?.let { return it }

        // One budget covers every provider together, so a slow first provider leaves less time for
        // the rest.
        val fresh = withTimeoutOrNull(FIX_BUDGET_MILLIS) {
            // A provider that answers null passes the request on to the next one in preference
            // order.
            providers.firstNotNullOfOrNull { requestFix(manager, it, roundToCoarseGrid) }
        }
        if (fresh != null) return fresh

        // Long.MAX_VALUE switches off the age filter in lastKnown, so a fix of any age is
        // accepted.
        return if (fallBackToStale) lastKnown(manager, providers, Long.MAX_VALUE, roundToCoarseGrid) else null
    }

    /**
     * Takes the first acceptable fix in provider order, which need not be the newest one.
     */
    private fun lastKnown(
        manager: LocationManager,
        providers: List<String>,
        maxAgeMillis: Long,
        roundToCoarseGrid: Boolean,
    ): Coordinates? =
        providers.asSequence()
            .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
            .filter { maxAgeMillis == Long.MAX_VALUE || it.ageMillis() <= maxAgeMillis }
            .firstOrNull()
            ?.coordinates(roundToCoarseGrid)

    @SuppressLint("MissingPermission")
    private suspend fun requestFix(
        manager: LocationManager,
        provider: String,
        roundToCoarseGrid: Boolean,
    ): Coordinates? = suspendCancellableCoroutine { continuation ->
        val signal = CancellationSignal()
        // A timeout cancels this coroutine, and this also stops the platform request so it does
        // not keep running.
        continuation.invokeOnCancellation { signal.cancel() }
        try {
            manager.getCurrentLocation(provider, signal, appContext.mainExecutor) { location ->
                continuation.resume(location?.coordinates(roundToCoarseGrid))
            }
        } catch (_: SecurityException) {
            // Permission can be revoked after hasPermission was checked, so that case yields null
            // instead of crashing.
            continuation.resume(null)
        }
    }

    /**
     * The order here sets the preference order. Providers that are disabled, or that throw when
     * queried, are left out.
     */
    private fun preferredProviders(manager: LocationManager): List<String> =
        listOfNotNull(
            LocationManager.FUSED_PROVIDER.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.S },
            LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER,
        ).filter { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }

    private companion object {
        /** How long a fresh fix may take before it is given up on. */
        const val FIX_BUDGET_MILLIS = 12_000L

        /** Maximum age of a cached fix that [current] takes before requesting a fresh one. */
        const val STALE_AFTER_MILLIS = 6 * 60 * 60 * 1000L

        /** Default maximum age of a cached fix that [recent] takes before requesting a fresh one. */
        const val FRESH_ENOUGH_MILLIS = 15 * 60 * 1000L
    }
}

/**
 * Uses the elapsed-realtime clock, so changes to the wall clock cannot distort the age.
 */
private fun Location.ageMillis(): Long =
    (SystemClock.elapsedRealtimeNanos() - elapsedRealtimeNanos) / 1_000_000L

private fun Location.coordinates(roundToCoarseGrid: Boolean): Coordinates =
    if (roundToCoarseGrid) {
        Coordinates(latitude.rounded(), longitude.rounded())
    } else {
        Coordinates(latitude, longitude)
    }

/**
 * For example, 48.8566 becomes 48.86. Halves round to even, because kotlin.math.round does.
 */
fun Double.rounded(): Double = round(this * 100.0) / 100.0
