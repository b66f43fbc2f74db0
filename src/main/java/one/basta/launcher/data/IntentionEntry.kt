/*
 * Serializable record tying an intention string to a package name, a timestamp and an opened flag.
 */
package one.basta.launcher.data

import kotlinx.serialization.Serializable

@Serializable
data class IntentionEntry(
    val timestamp: Long,
    val packageName: String,
    val intention: String,
    val opened: Boolean,
)
