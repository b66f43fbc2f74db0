package one.basta.launcher.data

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow

class SettingsRepository(private val dataStore: DataStore<Settings>) {

    val settings: Flow<Settings> = dataStore.data

    /** A zone id such as "Asia/Seoul"; null turns the second clock off. */
    suspend fun setSecondClockZone(zoneId: String?) {
        dataStore.updateData { it.copy(secondClockZone = zoneId) }
    }

    suspend fun setGolemioKey(key: String) {
        dataStore.updateData { it.copy(golemioKey = key) }
    }

    /** Saves the stop for [end]; null clears it. */
    suspend fun setTransitStop(end: TransitEnd, stop: TransitStop?) {
        dataStore.updateData {
            if (end == TransitEnd.HOME) it.copy(homeStop = stop) else it.copy(workStop = stop)
        }
    }
}
