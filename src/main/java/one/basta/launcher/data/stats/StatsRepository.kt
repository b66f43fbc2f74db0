/*
 * Keeps one observable StatsState, fed by two separate background refreshes. The local one reads
 * weekly usage and today's steps, and the transit one fetches the departure board for the nearest
 * configured anchor. refresh starts both in the supplied scope. Each is guarded by a volatile
 * flag, so a call made while one is running returns at once, and each skips work while its data is
 * still fresh. Settings are read afresh on each call. transitStatus and searchStops are one-shot
 * queries that leave the shared state alone.
 */
package one.basta.launcher.data.stats

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import one.basta.launcher.data.Coordinates
import one.basta.launcher.data.LocationProvider
import one.basta.launcher.data.Settings
import one.basta.launcher.data.TransitAnchor

class StatsRepository(
    private val usageHistory: UsageHistory,
    private val stepsProvider: StepsProvider,
    private val transitApi: TransitApi,
    private val locationProvider: LocationProvider,
    private val settings: Flow<Settings>,
    private val hasUsageAccess: () -> Boolean,
    private val scope: CoroutineScope,
    private val builtInKey: String = "",
    private val now: () -> Long = System::currentTimeMillis
) {
    private val _state = MutableStateFlow(StatsState())
    val state: StateFlow<StatsState> = _state.asStateFlow()

    @Volatile
    private var readingTransit = false

    @Volatile
    private var readingUsage = false
    /**
     * Set only after a local read completes; it stays 0 until then, so with wall-clock time the
     * first call is never treated as fresh.
     */
    private var usageReadAt = 0L

    fun transitConfigured(settings: Settings): Boolean {
        return hasKey(settings) && settings.transitAnchors().isNotEmpty()
    }

    fun hasKey(settings: Settings): Boolean {
        return keyFor(settings).isNotBlank()
    }

    private fun keyFor(settings: Settings): String {
        // The key from settings wins, and builtInKey is used only when that one is blank.
        return settings.golemioKey.ifBlank { builtInKey }
    }

    suspend fun transitStatus(): TransitStatus {
        val settings = settings.first()
        val anchors = settings.transitAnchors()
        // The checks run in order: unconfigured gives default values, then missing permission
        // gives locationGranted false, then no recent fix gives located false.
        if (!hasKey(settings) || anchors.isEmpty()) {
            return TransitStatus()
        }
        if (!locationProvider.hasPermission()) {
            return TransitStatus(locationGranted = false)
        }
        val coords = locationProvider.recent()
            ?: return TransitStatus(located = false)
        // Every anchor gets a distance keyed by its end, even when none is near enough and nearest
        // stays null.
        val distances = anchors.associate { anchor ->
            anchor.end to metresBetween(coords, Coordinates(anchor.stop.latitude, anchor.stop.longitude))
        }
        // Only anchors within 3.5 km of the current position are considered.
        val nearest = nearestAnchor(coords, anchors, TransitConfig.NEAR_METRES)
        return TransitStatus(
            metresAway = distances,
            nearest = nearest?.end
        )
    }

    suspend fun searchStops(name: String): List<StopChoice> {
        val settings = settings.first()
        val key = keyFor(settings)
        // The blank-key fallback applies here too, but a blank result is not checked before
        // calling the API.
        return transitApi.stopsNamed(key, name)
    }

    fun getStepsPermissions(): Set<String> = stepsProvider.permissions

    fun refresh(force: Boolean = false) {
        refreshLocal(force)
        refreshTransit(force)
    }

    private fun refreshLocal(force: Boolean) {
        val timestamp = now()
        val granted = hasUsageAccess()
        if (readingUsage) return
        // A read under 20 s old is skipped unless forced or usage access changed since the stored
        // state. For example, a read at 5 000 and a call at 15 000 give 10 000, which is under 20
        // 000, so the call is skipped.
        if (!force && timestamp - usageReadAt < LOCAL_FRESH_MILLIS && _state.value.usageGranted == granted) return
        readingUsage = true
        scope.launch {
            try {
                val week = usageHistory.week(timestamp)
                val stepsAvailable = stepsProvider.available()
                // stepsOffered below is true only for an available provider without permission.
                val stepsGranted = stepsAvailable && stepsProvider.granted()
                val steps = if (stepsGranted) stepsProvider.today(timestamp) else null
                _state.value = _state.value.copy(
                    usageGranted = granted,
                    week = week,
                    steps = steps,
                    stepsOffered = stepsAvailable && !stepsGranted
                )
                // Because a failed read never reaches this line, the old timestamp stays and the
                // next call retries.
                usageReadAt = timestamp
            } finally {
                readingUsage = false
            }
        }
    }

    private fun refreshTransit(force: Boolean) {
        if (readingTransit) return
        readingTransit = true
        scope.launch {
            try {
                val settings = settings.first()
                val anchors = settings.transitAnchors()
                val key = keyFor(settings)
                // Without a key, anchors or location permission, any shown board is dropped rather
                // than left stale.
                if (key.isBlank() || anchors.isEmpty() || !locationProvider.hasPermission()) {
                    clearTransit()
                    return@launch
                }
                // The cached board is only reusable while its anchor is still configured.
                val cached = _state.value.transit
                val reusable = cached != null && cached.anchor in anchors
                // A board fetched at 100 000 and checked at 150 000 is 50 000 old, under 60 000,
                // so it is reused.
                if (!force && reusable && now() - cached.fetchedAt < TRANSIT_FRESH_MILLIS) return@launch
                if (cached != null && !reusable) clearTransit()
                // The loading flag is set only when nothing is shown, so an existing board stays
                // visible while it refreshes.
                if (_state.value.transit == null) {
                    _state.value = _state.value.copy(transitLoading = true)
                }
                val coords = locationProvider.recent()
                val anchor = coords?.let { nearestAnchor(it, anchors, TransitConfig.NEAR_METRES) }
                // No fix or no anchor close enough leaves the board null.
                val board = anchor?.let { transitApi.fetch(key, it, now()) }
                _state.value = _state.value.copy(
                    transit = board?.takeIf { it.departures.isNotEmpty() },
                    transitLoading = false
                )
            } finally {
                readingTransit = false
            }
        }
    }

    private fun clearTransit() {
        // This early return avoids emitting a state identical to the current one.
        if (_state.value.transit == null && !_state.value.transitLoading) return
        _state.value = _state.value.copy(transit = null, transitLoading = false)
    }

    private companion object {
        const val LOCAL_FRESH_MILLIS = 20_000L
        const val TRANSIT_FRESH_MILLIS = 60_000L
    }
}
