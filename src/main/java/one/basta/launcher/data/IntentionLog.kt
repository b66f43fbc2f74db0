/*
 * Serializable wrapper around the entry list; a missing list decodes as empty.
 */
package one.basta.launcher.data

import kotlinx.serialization.Serializable

@Serializable
data class IntentionLog(val entries: List<IntentionEntry> = emptyList())
