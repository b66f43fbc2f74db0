/*
 * Each collection collects source and emits every Favorites value's mindfulPackages through
 * MindfulPackagesCollector.
 */
package one.basta.launcher.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MindfulPackagesFlow(private val source: Flow<Favorites>) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) =
        source.collect(MindfulPackagesCollector(collector))
}
