/*
 * Forwards only the mindfulPackages list of each Favorites it receives to the wrapped collector.
 */
package one.basta.launcher.data

import kotlinx.coroutines.flow.FlowCollector

class MindfulPackagesCollector(private val collector: FlowCollector<List<String>>) : FlowCollector<Favorites> {
    override suspend fun emit(value: Favorites) = collector.emit(value.mindfulPackages)
}
