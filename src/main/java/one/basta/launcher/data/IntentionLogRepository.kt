/*
 * Exposes the stored entries as a flow and appends new ones through the data store, trimming the
 * list to a fixed cap.
 */
package one.basta.launcher.data

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class IntentionLogRepository(private val dataStore: DataStore<IntentionLog>) {

    val entries: Flow<List<IntentionEntry>> = dataStore.data.map { it.entries }

    suspend fun record(entry: IntentionEntry) {
        // Appending and then keeping the last MAX_ENTRIES drops the oldest entries first, so 500
        // stored plus one leaves entries 2 through 501.
        dataStore.updateData { log ->
            log.copy(entries = (log.entries + entry).takeLast(MAX_ENTRIES))
        }
    }

    private companion object {
        const val MAX_ENTRIES = 500
    }
}
