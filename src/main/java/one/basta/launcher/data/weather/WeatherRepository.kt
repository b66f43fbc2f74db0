package one.basta.launcher.data.weather

import androidx.datastore.core.DataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import one.basta.launcher.data.LocationProvider

/**
 * Owns the current [WeatherState] and keeps it fresh: it shows a cached reading at once, then refreshes it from the
 * network when it is stale.
 *
 * [refresh] is not guarded against concurrent callers; only one in-flight fetch is prevented via [fetching].
 */
class WeatherRepository(
    private val api: WeatherApi,
    private val locationProvider: LocationProvider,
    private val cache: DataStore<Weather?>,
    private val scope: CoroutineScope,
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val _state = MutableStateFlow(WeatherState(hasPermission = locationProvider.hasPermission()))
    val state: StateFlow<WeatherState> = _state.asStateFlow()

    /** In-flight guard so [refresh] doesn't issue a second network call for an already-stale reading. */
    @Volatile
    private var fetching = false

    init {
        // Restore the last reading from disk so the state holds real data before the first network refresh lands.
        // Only set it if `refresh()` hasn't already delivered something newer.
        scope.launch {
            val cached = cache.data.first()
            // Skip when a refresh has already set a reading, so older cached data never overwrites
            // a fresher one.
            if (cached != null && _state.value.latest == null) {
                _state.value = _state.value.copy(latest = cached)
            }
        }
    }

    /** Re-checks permission and, when stale, re-polls the device location and the weather API. Safe to call freely. */
    fun refresh() {
        val hasPermission = locationProvider.hasPermission()
        // Published before the early returns, so a revoked permission shows in the state even when
        // no fetch happens.
        _state.value = _state.value.copy(hasPermission = hasPermission)
        if (!hasPermission || fetching) return
        val current = _state.value.latest
        // A reading younger than FRESH_FOR_MILLIS is kept: one fetched 20 minutes ago is 1,200,000
        // ms old, under 1,800,000, so no call is made.
        if (current != null && now() - current.fetchedAt < FRESH_FOR_MILLIS) return

        fetching = true
        scope.launch {
            try {
                // A missing location or a failed fetch keeps the old reading, and the finally
                // block still clears fetching so a later refresh can retry.
                val location = locationProvider.current() ?: return@launch
                val weather = api.fetch(location) ?: return@launch
                _state.value = _state.value.copy(latest = weather)
                cache.updateData { weather }
            } finally {
                fetching = false
            }
        }
    }

    private companion object {
        /** Don't re-poll the API within this window. */
        const val FRESH_FOR_MILLIS = 30L * 60L * 1000L
    }
}
